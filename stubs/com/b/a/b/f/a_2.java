// Stand-in for Universal Image Loader's ImageLoadingListener (obfuscated name a_2).
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b_2;

public interface a_2 {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, b_2 failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
