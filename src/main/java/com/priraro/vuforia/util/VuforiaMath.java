/*
 * Matrix helpers for Vuforia types: inverting a 4x4 matrix, and intersecting the ray through a
 * screen point with a plane in target space. getPointToPlaneIntersection expects a projection that
 * is already inverted, as Matrix44FInverse produces. The point is unprojected at the near and far
 * depths, and the line between the two results is intersected with the plane.
 */
package com.priraro.vuforia.util;

import android.opengl.Matrix;

import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vec3F;

public class VuforiaMath {

	public static Matrix44F Matrix44FInverse(Matrix44F matrix) {
		float[] inverse = new float[16];
		Matrix.invertM(inverse, 0, matrix.getData(), 0);
		Matrix44F result = new Matrix44F();
		result.setData(inverse);
		return result;
	}

	/**
	 * Casts a ray from the screen point through the scene and intersects it with a plane given in
	 * target coordinates. The result is in target coordinates.
	 */
	public static Vec3F getPointToPlaneIntersection(Matrix44F inverseProjMatrix, Matrix44F modelViewMatrix,
			float screenWidth, float screenHeight, Vec2F point, Vec3F planeCenter, Vec3F planeNormal) {
		float[] screen = point.getData();
		// screen pixels to normalized device coordinates, y up
		float ndcX = 2 * screen[0] / screenWidth - 1;
		// For example, on a 1080 by 1920 screen the point (540, 0) maps to (0, 1), the top center.
		float ndcY = 1 - 2 * screen[1] / screenHeight;

		float[] inverseModelView = new float[16];
		Matrix.invertM(inverseModelView, 0, modelViewMatrix.getData(), 0);

		// NDC depth -1 is the near plane and 1 the far plane, so the two points span the visible
		// depth.
		float[] lineStart = unproject(inverseProjMatrix.getData(), inverseModelView, ndcX, ndcY, -1);
		float[] lineEnd = unproject(inverseProjMatrix.getData(), inverseModelView, ndcX, ndcY, 1);

		float[] center = planeCenter.getData();
		float[] normal = planeNormal.getData();
		float[] direction = new float[3];
		float[] toCenter = new float[3];
		for (int i = 0; i < 3; i++) {
			direction[i] = lineEnd[i] - lineStart[i];
			toCenter[i] = center[i] - lineStart[i];
		}
		// Solves normal · (start + t · direction − center) = 0. A ray parallel to the plane makes
		// the denominator 0 and the result infinite or NaN.
		float t = dot(normal, toCenter) / dot(normal, direction);
		return new Vec3F(lineStart[0] + t * direction[0], lineStart[1] + t * direction[1], lineStart[2] + t
				* direction[2]);
	}

	// normalized device coordinates to target coordinates
	private static float[] unproject(float[] inverseProjection, float[] inverseModelView, float x, float y, float z) {
		float[] eye = new float[4];
		Matrix.multiplyMV(eye, 0, inverseProjection, 0, new float[] { x, y, z, 1 }, 0);
		for (int i = 0; i < 4; i++) {
			// Perspective divide; eye[3] is divided last and becomes 1, so the next multiply
			// treats it as a point.
			eye[i] /= eye[3];
		}
		float[] target = new float[4];
		Matrix.multiplyMV(target, 0, inverseModelView, 0, eye, 0);
		return target;
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
