package com.priraro.vuforia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RGBA pixel data of an image, ready to be uploaded to OpenGL.
 */
public class Texture {
	public int mWidth;
	public int mHeight;
	public int mChannels = 4;
	public ByteBuffer mData;
	// 0 until the texture is uploaded to OpenGL
	public int[] mTextureID = new int[1];

	/** Null when the file can't be read as an image. */
	public static Texture loadTexture(String fileName) {
		if (fileName == null) {
			return null;
		}
		return loadTexture(BitmapFactory.decodeFile(fileName));
	}

	public static Texture loadTexture(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Texture texture = new Texture();
		texture.mWidth = bitmap.getWidth();
		texture.mHeight = bitmap.getHeight();
		// One int per pixel, e.g. 512 x 512 gives 262144 pixels and 1 MiB of RGBA bytes.
		int[] pixels = new int[texture.mWidth * texture.mHeight];
		bitmap.getPixels(pixels, 0, texture.mWidth, 0, 0, texture.mWidth, texture.mHeight);

		ByteBuffer data = ByteBuffer.allocateDirect(pixels.length * texture.mChannels).order(ByteOrder.nativeOrder());
		for (int pixel : pixels) {
			// The ARGB int is written as R, G, B, A bytes for GL_RGBA. The byte cast keeps the low
			// 8 bits of each shift.
			data.put((byte) (pixel >>> 16)).put((byte) (pixel >>> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
		}
		// Rewind so the upload reads from the first byte and not from the end.
		data.rewind();
		texture.mData = data;
		return texture;
	}
}
