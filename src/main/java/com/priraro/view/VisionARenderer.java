package com.priraro.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualcomm.vuforia.ImageTarget;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Vec2F;
import com.priraro.PriraRo;
import com.priraro.channel.Channel;
import com.priraro.channel.content.Content;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.channel.target.Target;
import com.priraro.vuforia.ApplicationSession;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// The renderer class for the AR layout
public class VisionARenderer implements GLSurfaceView.Renderer,
		View.OnTouchListener {

	// renderer log tag
	private static final String LOGTAG = "VisionARenderer";

	// activity used for the display metrics
	private VisionARctivity mActivity;

	// vuforia params
	private Renderer mRenderer;
	private ApplicationSession vuforiaAppSession;

	boolean mIsActive = false;

	// active tracked object;
	private Matrix34F mActiveTrackablePose;
	private Vec2F mActiveTrackableSize;
	private String mActiveTrackableName;
	
	private boolean mTriggerContentInit;

	public VisionARenderer(VisionARctivity activity, ApplicationSession vuforiaSession) {
		mActivity = activity;
		vuforiaAppSession = vuforiaSession;
	}

	// Called to draw the current frame.
	@Override
	public void onDrawFrame(GL10 gl) {
		// Stays false until onInitARDone succeeds, so no Vuforia or content calls happen before
		// the session is ready.
		if (!mIsActive) {
			return;
		}

		renderFrame();
	}

	// Called when the surface is created or recreated.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(LOGTAG, "GLRenderer.onSurfaceCreated");

		vuforiaAppSession.onSurfaceCreated();

		mRenderer = Renderer.getInstance();

		// The GL context was recreated, which invalidates earlier textures, so media stops and
		// shaders are built again.
		MediaPlayerController.getInstance().pause();
		initShader();
	}
	
	private boolean initShader(){
		boolean result = true;
		
		Channel channel = PriraRo.getInstance()
				.getChannel();
		
		if(PriraRo.getInstance().isLibraryReadyforAR()){
			for (Target myTarget : channel.getTargets()) {
				for (Content myContent : myTarget.getContentList()) {
					// put in shader init
					myContent.initShader();
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}

	public boolean initRendering() {
		Log.i(LOGTAG, "inti renderin called");
		
		mRenderer = Renderer.getInstance();

		MediaPlayerController.getInstance().pause();

		Channel channel = PriraRo.getInstance().getChannel();

		if (PriraRo.getInstance().isLibraryReadyforAR()) {
			for (Target myTarget : channel.getTargets()) {

				for (Content myContent : myTarget.getContentList()) {
					myContent.create(myTarget.getTargetName());
					// a channel set after the surface was created gets its shaders here
					myContent.initShader();
				}
			}
		} else {
			return false;
		}
		
		return true;
	}

	// Called when the surface changed size.
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		Log.d(LOGTAG, "GLRenderer.onSurfaceChanged");

		vuforiaAppSession.onSurfaceChanged(width, height);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Matrix34F activeTrackablePose;
		String activeTrackableName;
		// the render thread writes pose and name together; the click itself runs outside the lock
		synchronized (this) {
			activeTrackablePose = mActiveTrackablePose;
			activeTrackableName = mActiveTrackableName;
		}

		// Touches are ignored until a trackable has been seen in at least one frame.
		if (activeTrackablePose == null) {
			return false;
		}

		// get display metrics
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Channel channel = PriraRo.getInstance().getChannel();
		for (Target myTarget : channel.getTargets()) {
			
			// check if target was tracked
			if(activeTrackableName.equals(myTarget.getTargetName())){
				for (Content myContent : myTarget.getContentList()) {
					myContent.onClick(event, metrics, activeTrackablePose, vuforiaAppSession
							.getProjectionMatrix());
				}
			}
		}
		return true;
	}

	private void renderFrame() {

		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

		// get state from renderer
		State state = mRenderer.begin();

		mRenderer.drawVideoBackground();

		// only one image at a time
		if (state.getTrackableResult(0) != null) {
			// onTouch reads these on the UI thread, so pose and name change together
			synchronized (this) {
				mActiveTrackablePose = state.getTrackableResult(0).getPose();
				mActiveTrackableSize = ((ImageTarget) state.getTrackableResult(0)
						.getTrackable()).getSize();
				mActiveTrackableName = state.getTrackableResult(0).getTrackable()
						.getName();
			}
		}

		Channel channel = PriraRo.getInstance().getChannel();
		
		// DRAW CONTENTS
		if (PriraRo.getInstance().isLibraryReadyforAR()) {

			for (Target myTarget : channel.getTargets()) {
				for (Content myContent : myTarget.getContentList()) {
					// render-function
					myContent.draw(state, vuforiaAppSession
							.getProjectionMatrix().getData());
				}
			}
		}

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		mRenderer.end();
	}

}
