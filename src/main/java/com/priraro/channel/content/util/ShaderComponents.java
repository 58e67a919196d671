/*
 * Holds the textured-quad shader sources and the quad's vertex data, and compiles and links shader
 * programs. An item takes a fresh vertex buffer and a program built from the two image shaders. It
 * then reads the buffer with a 20-byte stride: position at float 0 and texture coordinates at
 * float 3. The GL calls need a current OpenGL ES 2.0 context on the calling thread.
 */
package com.priraro.channel.content.util;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader programs and vertex data shared by the content items.
 */
public class ShaderComponents {

	private static final String LOGTAG = "ShaderComponents";

	// A quad from (-1, -1) to (1, 1) as a triangle strip; per vertex x, y, z, u, v.
	private static final float[] QUAD_VERTICES = {
			-1.0f, -1.0f, 0, 0.f, 1.f,
			1.0f, -1.0f, 0, 1.f, 1.f,
			-1.0f, 1.0f, 0, 0.f, 0.f,
			1.0f, 1.0f, 0, 1.f, 0.f, };

	/**
	 * The attribute and uniform names here must match the ones looked up with glGetAttribLocation
	 * and glGetUniformLocation, or those lookups return -1.
	 */
	public static final String IMAGE_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n";

	public static final String IMAGE_FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

	public static FloatBuffer getVideoTriangleVerticeBuffer() {
		// 20 floats × 4 bytes = 80 bytes, direct and in native order so GL can read the buffer
		// directly. Each call makes a new buffer, so items never share its position.
		FloatBuffer buffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Rewinds the buffer after put, which leaves the position at 20.
		buffer.put(QUAD_VERTICES).position(0);
		return buffer;
	}

	/** The linked program, or 0 when a shader does not compile or the program does not link. */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		// A result of 0 signals failure to the caller; the log already holds the compiler message.
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(LOGTAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}

	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// A status of 0 means compilation failed; the shader is deleted and 0 is returned.
			if (compiled[0] == 0) {
				Log.e(LOGTAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	public static void checkGlError(String op) {
		int error;
		// glGetError returns one flag per call, so the loop drains and logs all of them; nothing
		// is thrown.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(LOGTAG, op + ": glError " + error);
		}
	}
}
