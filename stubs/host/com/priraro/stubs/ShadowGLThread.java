/*
 * Stand-in for the GL thread of GLSurfaceView, test scope: under Robolectric the view never gets
 * a surface, so neither its queued events nor its frames would run. See README.md.
 */
package com.priraro.stubs;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(GLSurfaceView.class)
public class ShadowGLThread extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView mRealView;
	private GLSurfaceView.Renderer mRenderer;
	private final List<Runnable> mEvents = new ArrayList<Runnable>();
	private boolean mSurfaceCreated;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		mRenderer = renderer;
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		synchronized (mEvents) {
			mEvents.add(event);
		}
	}

	/**
	 * Does nothing here. GLSurfaceView's onPause pauses its rendering thread and may release the
	 * EGL context.
	 */
	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	/**
	 * One turn of the GL thread: the queued events, then a frame. Before the first frame the
	 * surface is created and sized to the display.
	 */
	public static void drawFrame(GLSurfaceView view) {
		ShadowGLThread thread = Shadow.extract(view);
		thread.runFrame();
	}

	private void runFrame() {
		List<Runnable> events;
		synchronized (mEvents) {
			events = new ArrayList<Runnable>(mEvents);
			mEvents.clear();
		}
		for (Runnable event : events) {
			event.run();
		}
		if (!mSurfaceCreated) {
			mSurfaceCreated = true;
			DisplayMetrics metrics = mRealView.getResources().getDisplayMetrics();
			mRenderer.onSurfaceCreated(null, null);
			mRenderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
		}
		mRenderer.onDrawFrame(null);
	}
}
