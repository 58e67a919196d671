package com.priraro.channel.content;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.TrackableResult;
import com.priraro.PriraRo;
import com.priraro.channel.content.util.ShaderComponents;
import com.priraro.vuforia.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Base of every content item: its size and place on the target, its image texture and the
 * drawing of textured quads on the tracked target.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public abstract class BaseItemVuforia implements Item
{
	private static final String LOGTAG = "BaseItemVuforia";
	// the app's own play button, an asset
	private static final String INAPP_PLAY_BUTTON = "playButton.png";
	/**
	 * Shared by all items and reloaded under the class lock of getmInappPlayButton.
	 */
	private static Texture mInappPlayButton;

	// the name of the target this item is drawn on
	protected String mName;
	@JsonProperty("width") protected int mWidth;
	@JsonProperty("height") protected int mHeight;
	@JsonProperty("x") protected int mXPosition;
	@JsonProperty("y") protected int mYPosition;
	@JsonProperty("rotation") protected float mRotation;
	// the x position while a swipe moves the item
	protected int mCurrentXPos;

	protected Texture mImageTexture;
	/**
	 * volatile because the loader thread writes it and the render thread reads it.
	 */
	protected volatile boolean mImageTextureLoaded;

	private int mImageProgram;
	private int maPositionHandle;
	private int maTextureCoordHandle;
	private int muMVPMatrixHandle;
	private int muTextureHandle;
	private FloatBuffer mQuadVertices;

	public void create(String targetName, Content parent) {
		mName = targetName;
		// Must run after the JSON fields are set, because it copies mXPosition into the swipe
		// position.
		mCurrentXPos = mXPosition;
		mImageTextureLoaded = false;
	}

	/**
	 * Needs a current GL context on the calling thread. The handle names must match the names in
	 * the image shader sources.
	 */
	public void initShader() {
		mQuadVertices = ShaderComponents.getVideoTriangleVerticeBuffer();
		mImageProgram = ShaderComponents.createProgram(ShaderComponents.IMAGE_VERTEX_SHADER,
				ShaderComponents.IMAGE_FRAGMENT_SHADER);
		maPositionHandle = GLES20.glGetAttribLocation(mImageProgram, "aPosition");
		maTextureCoordHandle = GLES20.glGetAttribLocation(mImageProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mImageProgram, "uMVPMatrix");
		muTextureHandle = GLES20.glGetUniformLocation(mImageProgram, "sTexture");
		ShaderComponents.checkGlError("initShader");
	}

	public abstract void draw(State state, float[] projectionMatrix);

	public abstract void onClick();

	public abstract String getImagePath();

	/**
	 * Loads the image off the GL thread; mImageTextureLoaded is true once it is there.
	 */
	@Override public void loadTextureAsync() {
		// A texture that still has its pixel data counts as loaded without reading the file again.
		if (mImageTexture != null && mImageTexture.mData != null) {
			mImageTextureLoaded = true;
		} else {
			mImageTextureLoaded = false;
			new Thread(new Runnable() {
				public void run() {
					mImageTexture = Texture.loadTexture(getImagePath());
					mImageTextureLoaded = mImageTexture != null;
				}
			}).start();
		}
	}

	/**
	 * Draws the texture as a quad on the target: projection x pose x translate(x, y, z) x
	 * rotate(rotation about z) x scale(width / 2, height / 2). A texture without data is skipped;
	 * one that is not on the GPU yet is uploaded first.
	 */
	protected void renderImage(float[] projectionMatrix, TrackableResult result, Texture texture, float x, float y,
			float z, float height, float rotation, float width) {
		if (texture == null || texture.mData == null) {
			return;
		}
		// ID 0 means not uploaded yet. The upload happens here on the drawing thread, never on the
		// loader thread, which makes no GL calls.
		if (texture.mTextureID[0] == 0) {
			bindTexture(texture);
		}

		float[] modelViewMatrix = Tool.convertPose2GLMatrix(result.getPose()).getData();
		Matrix.translateM(modelViewMatrix, 0, x, y, z);
		Matrix.rotateM(modelViewMatrix, 0, rotation, 0, 0, 1.0f);
		// The quad spans -1 to 1, so half-size scaling gives the full size. E.g. width 200 covers
		// x - 100 to x + 100 in target units.
		Matrix.scaleM(modelViewMatrix, 0, width / 2, height / 2, 1.0f);
		float[] mvpMatrix = new float[16];
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

		GLES20.glUseProgram(mImageProgram);
		((Buffer) mQuadVertices).position(0);
		// Stride 5 floats * 4 bytes = 20. Position is 3 floats from offset 0, and texture
		// coordinates are 2 floats from offset 3.
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, mQuadVertices);
		((Buffer) mQuadVertices).position(3);
		GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, mQuadVertices);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTextureCoordHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
		// The sampler reads texture unit 0, the unit the texture was just bound on.
		GLES20.glUniform1i(muTextureHandle, 0);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(maPositionHandle);
		GLES20.glDisableVertexAttribArray(maTextureCoordHandle);
		ShaderComponents.checkGlError("renderImage");
	}

	/** Uploads the texture's pixels to OpenGL. */
	public void bindTexture(Texture texture) {
		if (texture == null || texture.mData == null) {
			return;
		}
		GLES20.glGenTextures(1, texture.mTextureID, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.mWidth, texture.mHeight, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.mData);
		ShaderComponents.checkGlError("bindTexture");
	}

	/** Frees the GL texture and the pixel data; the next tracking start loads it again. */
	public void freeTextureData(Texture texture) {
		if (texture == null) {
			return;
		}
		if (texture.mTextureID[0] != 0) {
			GLES20.glDeleteTextures(1, texture.mTextureID, 0);
			// Resetting the ID to 0 makes the next renderImage upload the texture again.
			texture.mTextureID[0] = 0;
		}
		texture.mData = null;
		// Freeing either texture marks the whole item as not loaded.
		mImageTextureLoaded = false;
	}

	/** The app's own play button; loaded again after an item has freed it. */
	public static synchronized Texture getmInappPlayButton() {
		// Read again when absent or when freeTextureData has cleared its pixels.
		if (mInappPlayButton == null || mInappPlayButton.mData == null) {
			try {
				InputStream in = PriraRo.getContext().getAssets().open(INAPP_PLAY_BUTTON);
				mInappPlayButton = Texture.loadTexture(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				Log.e(LOGTAG, "play button could not be read", e);
			}
		}
		return mInappPlayButton;
	}

	@Override public void onTrackingStart() {
		Log.i(LOGTAG, "tracking started: " + mName);
	}

	@Override public void onTrackingLost() {
		Log.i(LOGTAG, "tracking lost: " + mName);
	}

	public String getmName() {
		return mName;
	}

	public int getmXPosition() {
		return mXPosition;
	}

	public int getmYPosition() {
		return mYPosition;
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public float getmRotation() {
		return mRotation;
	}

	public int getmCurrentXPos() {
		return mCurrentXPos;
	}

	public void setmCurrentXPos(int currentXPos) {
		mCurrentXPos = currentXPos;
	}
}
