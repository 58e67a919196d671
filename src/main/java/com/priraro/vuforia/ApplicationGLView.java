package com.priraro.vuforia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the camera image and the contents are drawn on.
 */
public class ApplicationGLView extends GLSurfaceView {

	public ApplicationGLView(Context context) {
		super(context);
	}

	/** OpenGL ES 2.0 with the given depth and stencil sizes; with alpha when translucent. */
	public void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		// These setters must be called before setRenderer; GLSurfaceView rejects them afterwards.
		setEGLContextClientVersion(2);
		if (translucent) {
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			// Opaque mode asks for RGB 565 with no alpha bits.
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
