/*
 * Shows a video on a tracked Vuforia image target, configured from JSON through the Jackson
 * annotations. create() sets up the vertex buffer, the play-button size and the video path,
 * initShader() builds the GL program, external texture and SurfaceTexture, and draw() then runs
 * each frame on the GL thread. While the target is tracked and its video is not playing, draw()
 * shows the preview image and a play button; while it plays, it draws the decoded frame. Changes
 * in tracking state call onTrackingStart/onTrackingLost, which load textures on a worker thread
 * and tell the MediaPlayerController. The frame-available callback and draw() share the
 * updateSurface flag under this object's lock.
 */
package com.priraro.channel.content;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.channel.content.util.ShaderComponents;
import com.priraro.channel.content.util.VolumeControl;
import com.priraro.io.ContentUpdater;
import com.priraro.vuforia.Texture;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Keys in the JSON that have no matching property are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemVuforia extends BaseItemVuforia implements SurfaceTexture.OnFrameAvailableListener {

    private static String LOGTAG = "VideoItemVuforia";
    /**
     * Texture target of the OES_EGL_image_external extension, which GLES20 has no constant for;
     * SurfaceTexture frames must be sampled through this target.
     */
    private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * Share of the shorter side of the video plane that the play button takes up.
     */
    private static float PLAYBUTTON_SIZE_PERCENTAGE = 0.4f;

    // Video body
    @JsonProperty("url")
    private String mVideoPath;
    private int muVideoMVPMatrixHandle;
    private int muVideoSTMatrixHandle;
    private int maVideoPositionHandle;
    private int maVideoTextureHandle;
    private int mVideoTextureID;
    private int mVideoProgram;
    /**
     * Interleaved vertex data with a stride of five floats per vertex, read from offset 0 for
     * positions and offset 3 for the second attribute.
     */
    protected FloatBuffer mVideoTriangleVertices;
    private float[] mMVPMatrix = new float[16];
    /**
     * SurfaceTexture transform for the latest frame; it stays the identity until the first frame
     * is consumed.
     */
    private float[] mSTMatrix = new float[16];
    private SurfaceTexture mSurfaceTexture;
    /**
     * Set by the frame-available callback and cleared by draw(), always under this object's lock.
     */
    private boolean updateSurface = false;
    private MediaPlayerController mMediaPlayerController;
    /**
     * Last known tracking state, so start and lost callbacks fire once per change rather than
     * every frame.
     */
    private boolean mIsTracking;

    // Video preview image
    @JsonProperty("preview")
    private String mPreviewImagePath;

    // Video playbutton
    @JsonProperty("urlPlay")
    private String mImagePlay;
    /**
     * Whether the play-button texture has been uploaded to GL; freeTexture() clears it so the next
     * tracking session uploads it again.
     */
    private boolean mPlayButtonBound;
    private int mPlayButtonWidth;
    private int mPlayButtonHeight;
    private Texture mPlayButtonTexture;

    // Is the video-src an web-src or an vam-file-path?
    @JsonProperty("onDemand")
    private boolean mStream;

    // ########################### INIT VIDEO /PLAYBUTTON #################################### //
    public void initLocVideoContentVar() {
        mMediaPlayerController = MediaPlayerController.getInstance();
        mIsTracking = false;
        mPlayButtonBound = false;

        Texture playButton;
        // The path equals the content directory plus "/" when setUrlPlay got no image name, so the
        // built-in button is used. This texture only sizes the button; the one drawn is loaded in
        // loadTextureAsync.
        if (mImagePlay == null || mImagePlay.equals(ContentUpdater.mContentDirectory + "/"))
            playButton = BaseItemVuforia.getmInappPlayButton();
        else
            playButton = Texture.loadTexture(mImagePlay);
        // an unreadable play button image is sized like the built-in one
        if (playButton == null)
            playButton = BaseItemVuforia.getmInappPlayButton();

        // First we need to load the PlayButton - after that we set the scale so the PlayButton is always
        // scaled according to the videoplane.
        if (mHeight >= mWidth) {
            // Portrait plane: the width drives the size. For a 200x300 plane and a 128x64 image,
            // the width is 80, the scale is 0.625 and the height is 40.
            mPlayButtonWidth = (int) (mWidth * PLAYBUTTON_SIZE_PERCENTAGE);
            float scale = (float) mPlayButtonWidth / playButton.mWidth;
            mPlayButtonHeight = (int) (scale * playButton.mHeight);
        } else {
            // Landscape plane: the height drives the size and the width follows the image's aspect
            // ratio.
            mPlayButtonHeight = (int) (mHeight * PLAYBUTTON_SIZE_PERCENTAGE);
            float scale = (float) mPlayButtonHeight / playButton.mHeight;
            mPlayButtonWidth = (int) (scale * playButton.mWidth);
        }

        // Adjust path to video saved in flash
        if (!mStream) {
            // Local files are relative to the content directory and streamed sources are used as
            // given; running this twice would prefix the directory twice.
            mVideoPath = ContentUpdater.mContentDirectory + "/" + mVideoPath;
        }

        // Load a new identity matrix for the planes video
        Matrix.setIdentityM(mSTMatrix, 0);
    }

    /**
     * Needs a current GL context. If createProgram returns 0, no handles, texture or
     * SurfaceTexture are made and mSurfaceTexture stays null.
     */
    public void initVideoShaderProgram() {
        mVideoProgram = ShaderComponents.createProgram("uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n",
                "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
        if (mVideoProgram != 0) {
            maVideoPositionHandle = GLES20.glGetAttribLocation(mVideoProgram, "aPosition");
            ShaderComponents.checkGlError("glGetAttribLocation aPosition");
            // A location of -1 means the linked program has no such active variable, so drawing
            // could not feed it.
            if (maVideoPositionHandle == -1) {
                throw new RuntimeException(
                        "Could not get attrib location for aPosition");
            }
            maVideoTextureHandle = GLES20.glGetAttribLocation(mVideoProgram, "aTextureCoord");
            ShaderComponents.checkGlError("glGetAttribLocation aTextureCoord");
            if (maVideoTextureHandle == -1) {
                throw new RuntimeException(
                        "Could not get attrib location for aTextureCoord");
            }

            muVideoMVPMatrixHandle = GLES20.glGetUniformLocation(mVideoProgram, "uMVPMatrix");
            ShaderComponents.checkGlError("glGetUniformLocation uMVPMatrix");
            if (muVideoMVPMatrixHandle == -1) {
                throw new RuntimeException(
                        "Could not get attrib location for uMVPMatrix");
            }

            muVideoSTMatrixHandle = GLES20.glGetUniformLocation(mVideoProgram, "uSTMatrix");
            ShaderComponents.checkGlError("glGetUniformLocation uSTMatrix");
            if (muVideoSTMatrixHandle == -1) {
                throw new RuntimeException(
                        "Could not get attrib location for uSTMatrix");
            }

            // One texture name is generated to receive the decoded video frames.
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mVideoTextureID = textures[0];
            GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mVideoTextureID);
            ShaderComponents.checkGlError("glBindTexture mVideoTextureID");

            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // Frames produced into this SurfaceTexture land in mVideoTextureID; onClick hands it
            // to the player.
            mSurfaceTexture = new SurfaceTexture(mVideoTextureID);
            mSurfaceTexture.setOnFrameAvailableListener(this);

            // Any frame flagged earlier referred to no texture here, so the flag is reset under
            // the same lock the callback uses.
            synchronized (this) {
                updateSurface = false;
            }
        }
    }

    public void draw(State state, float[] projectionMatrix) {
        // Update frame to surface texture
        synchronized (this) {
            // updateTexImage must run on the thread that owns the GL context, so the callback only
            // sets a flag and the frame is latched here. The transform matrix is fetched with each
            // frame because it can change between frames.
            if (updateSurface) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                updateSurface = false;
            }
        }

        // Only the first trackable result is checked
        int trackableIndex = 0;
        if (trackableIndex < state.getNumTrackableResults()) {
            TrackableResult result = state.getTrackableResult(trackableIndex);
            Trackable trackable = result.getTrackable();

            // The result only counts as this item's target when the trackable's name equals mName;
            // any other target counts as lost.
            if (trackable.getName().equals(mName)) {
                handleStartTracking();

                if (!mMediaPlayerController.isPlaying(mVideoPath)) {
                    renderImage(projectionMatrix, result, mImageTexture, mCurrentXPos, mYPosition, 0, mHeight, mRotation, mWidth);

                    // mImageTextureLoaded is set by the loader thread, so the play button is
                    // uploaded on the first frame after loading succeeds, and only once.
                    if (!mPlayButtonBound && mImageTextureLoaded) {
                        bindTexture(mPlayButtonTexture);
                        mPlayButtonBound = true;
                    }
                    renderImage(projectionMatrix, result, mPlayButtonTexture, mCurrentXPos, mYPosition, 2, mPlayButtonHeight, mRotation, mPlayButtonWidth);
                } else {
                    // Volume is adjusted from the target pose only while the video is playing.
                    VolumeControl.controlVolume(result, trackable);
                    renderVideoToSurface(projectionMatrix, result);
                }
            } else {
                handleLostTracking();
            }
        } else {
            handleLostTracking();
        }
    }

    /**
     * Order matters: the base shader comes first, then the tracking state is reset, which fires
     * onTrackingLost only if tracking was active, then the video program is built.
     */
    public void initShader() {
        super.initShader();
        handleLostTracking();
        Log.i(LOGTAG, "init video shader for " + mName + " " + mVideoPath);
        initVideoShaderProgram();
    }

    private void handleLostTracking() {
        if (mIsTracking) {
            onTrackingLost();
            // Textures are released when tracking ends, so onTrackingStart reloads them for the
            // next session.
            freeTexture();
        }
        mIsTracking = false;
    }

    public void freeTexture() {
        freeTextureData(mImageTexture);
        freeTextureData(mPlayButtonTexture);
        mPlayButtonBound = false;
    }

    private void handleStartTracking() {
        if (!mIsTracking) {
            // onTrackingStart runs only on the change from not tracking to tracking.
            onTrackingStart();
        }
        mIsTracking = true;
    }

    /* #######################  VIDEO SPECIFIC ########################  */

    // Render the current video frame to the surface
    private void renderVideoToSurface(float[] projectionMatrix, TrackableResult result) {
        GLES20.glUseProgram(mVideoProgram);
        ShaderComponents.checkGlError("glUseProgram");

        ((Buffer) mVideoTriangleVertices).position(0);
        // The stride is 5 floats of 4 bytes, so each vertex takes 20 bytes.
        GLES20.glVertexAttribPointer(maVideoPositionHandle, 3,
                GLES20.GL_FLOAT, false, 5 * 4, mVideoTriangleVertices);
        ShaderComponents.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(maVideoPositionHandle);
        ShaderComponents.checkGlError("glEnableVertexAttribArray maVideoPositionHandle");

        ((Buffer) mVideoTriangleVertices).position(3);
        GLES20.glVertexAttribPointer(maVideoTextureHandle, 3, GLES20.GL_FLOAT,
                false, 5 * 4, mVideoTriangleVertices);
        ShaderComponents.checkGlError("glVertexAttribPointer maVideoTextureHandle");
        GLES20.glEnableVertexAttribArray(maVideoTextureHandle);
        ShaderComponents.checkGlError("glEnableVertexAttribArray maVideoTextureHandle");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mVideoTextureID);

        // Set matrix for x,y position, rotation and scale
        Matrix.setIdentityM(mMVPMatrix, 0);
        // Model matrix: the target pose, then translation within the target plane, then rotation
        // by mRotation degrees about z, then scaling by half the width and height. A width of 200
        // scales x by 100.
        float[] glMatrix = Tool.convertPose2GLMatrix(result.getPose()).getData();
        Matrix.translateM(glMatrix, 0, mXPosition, mYPosition, 0);
        Matrix.rotateM(glMatrix, 0, mRotation, 0, 0, 1.0f);
        Matrix.scaleM(glMatrix, 0, (mWidth / 2), (mHeight / 2), 0);
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, glMatrix, 0);
        GLES20.glUniformMatrix4fv(muVideoMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muVideoSTMatrixHandle, 1, false, mSTMatrix, 0);

        // Four vertices as a triangle strip form a single quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderComponents.checkGlError("glDrawArrays");
        // Blocks until GL has finished drawing before returning.
        GLES20.glFinish();
    }

    /**
     * May be called off the GL thread, so it only flags the new frame under the lock that draw()
     * uses.
     */
    synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        updateSurface = true;
    }

    public void create(String name, Content content) {
        // The base class fills fields such as mWidth and mHeight, which initLocVideoContentVar
        // needs to size the play button.
        super.create(name, content);
        mVideoTriangleVertices = ShaderComponents.getVideoTriangleVerticeBuffer();
        initLocVideoContentVar();
    }

    public void onClick() {
        Log.i(LOGTAG, "onclick on videoitem is recognized");
        mMediaPlayerController.prepareOrPlayPauseVideo(mVideoPath, mSurfaceTexture);
    }

    @JsonSetter("preview")
    public void setPreviewImagePath(String previewImagePath) {
        // Jackson routes "preview" here, so the stored path is always prefixed with the content
        // directory.
        mPreviewImagePath = ContentUpdater.mContentDirectory + "/" + previewImagePath;
    }

    @JsonSetter("urlPlay")
    public void setUrlPlay(String imagePlay) {
        mImagePlay = ContentUpdater.mContentDirectory + "/" + imagePlay;
    }

    public void onTrackingStart() {
        super.onTrackingStart();
        loadTextureAsync();

        // Resumes playback for this path when the controller reports its current item as playing.
        if (mMediaPlayerController.isCurrentItemPlaying()) {
            mMediaPlayerController.play(mVideoPath);
        }
    }

    public void onTrackingLost() {
        super.onTrackingLost();
        mMediaPlayerController.trackingLost(mVideoPath);
    }


    public String getImagePath() {
        return mPreviewImagePath;
    }

    public void loadTextureAsync() {
        // A texture that still holds pixel data is reused; otherwise both images are loaded on a
        // new thread and draw() waits on mImageTextureLoaded.
        if (mImageTexture != null && mImageTexture.mData != null) {
            Log.i(LOGTAG, "Texutre already loaded we dont load it again: " + mName);
            mImageTextureLoaded = true;
        } else {
            Log.i(LOGTAG, "Load asynch texutre: " + mName);
            mImageTextureLoaded = false;
            new Thread(new Runnable() {
                public void run() {
                    mImageTexture = Texture.loadTexture(getImagePath());

                    if (mImagePlay == null || mImagePlay.equals(ContentUpdater.mContentDirectory + "/"))
                        mPlayButtonTexture = BaseItemVuforia.getmInappPlayButton();
                    else
                        mPlayButtonTexture = Texture.loadTexture(mImagePlay);

                    // The flag becomes true only when both the preview and the play-button
                    // textures loaded.
                    if (mImageTexture == null || mPlayButtonTexture == null)
                        mImageTextureLoaded = false;
                    else
                        mImageTextureLoaded = true;
                }
            }).start();
        }
    }

    public String getmVideoPath() {
        return mVideoPath;
    }


    public String getmPreviewImagePath() {
        return mPreviewImagePath;
    }

    public String getmImagePlay() {
        return mImagePlay;
    }

    /**
     * True when mVideoPath is a streamed source used as given, rather than a file under the
     * content directory.
     */
    public boolean ismStream() {
        return mStream;
    }
}
