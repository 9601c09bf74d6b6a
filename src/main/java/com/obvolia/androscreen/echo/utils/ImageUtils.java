package com.obvolia.androscreen.echo.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps down-sampled, so large wallpapers do not run out of memory.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable of res (which may belong to another app) at 1/sampleRatio of its size;
	 * scaled applies the screen density as BitmapFactory does by default. Gives null when res is
	 * null or the drawable is not a bitmap.
	 */
	public static Bitmap load(Resources res, int drawableRes, int sampleRatio, boolean scaled) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleRatio;
		options.inScaled = scaled;
		// decodeResource returns null instead of throwing, also when res is null.
		return BitmapFactory.decodeResource(res, drawableRes, options);
	}

	/**
	 * Decodes and closes the stream, halving the size while it stays at least reqWidth x reqHeight,
	 * then further by sampleRatio. Note the order: height before width.
	 */
	public static Bitmap load(InputStream in, int sampleRatio, int reqHeight, int reqWidth) throws IOException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// At least 1 px, so an unknown (0) display size still ends the loop.
		int minHeight = Math.max(reqHeight, 1), minWidth = Math.max(reqWidth, 1);
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= minHeight && options.outWidth / (inSampleSize * 2) >= minWidth) {
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize * sampleRatio;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
