/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Tool {

	/** Turns a row-major 3x4 pose into a column-major 4x4 model view matrix. */
	public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
		float[] p = pose.getData();
		Matrix44F result = new Matrix44F();
		result.setData(new float[] { p[0], p[4], p[8], 0, p[1], p[5], p[9], 0, p[2], p[6], p[10], 0, p[3], p[7],
				p[11], 1 });
		return result;
	}

	/**
	 * Projection of a pinhole camera (x right, y down, z into the scene) onto the GL clip space:
	 * a point lands on pixel (fx * x / z + cx, fy * y / z + cy) of the calibrated image.
	 */
	public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far) {
		float[] size = calibration.getSize().getData();
		float[] focal = calibration.getFocalLength().getData();
		float[] principal = calibration.getPrincipalPoint().getData();
		float[] m = new float[16];
		m[0] = 2 * focal[0] / size[0];
		m[5] = -2 * focal[1] / size[1];
		m[8] = 2 * principal[0] / size[0] - 1;
		m[9] = 1 - 2 * principal[1] / size[1];
		m[10] = (far + near) / (far - near);
		m[11] = 1;
		m[14] = -2 * far * near / (far - near);
		Matrix44F result = new Matrix44F();
		result.setData(m);
		return result;
	}
}
