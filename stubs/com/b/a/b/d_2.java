// Stand-in for Universal Image Loader's ImageLoader (obfuscated name d_2): hands on to the real ImageLoader.
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b_2;
import com.b.a.b.a.e;
import com.b.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 {
	private static final d_2 instance = new d_2();
	private final ImageLoader loader = ImageLoader.getInstance();

	/** getInstance */
	public static d_2 a() {
		return instance;
	}

	/** isInited */
	public boolean b() {
		return loader.isInited();
	}

	/** init */
	public void a(e_2 configuration) {
		loader.init(configuration.unwrap());
	}

	/** loadImage */
	public void a(String uri, e targetSize, c_2 options, com.b.a.b.f.c_2 listener) {
		loader.loadImage(uri, targetSize.unwrap(), options.unwrap(), wrap(listener));
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, c_2 options, a_2 listener) {
		loader.displayImage(uri, imageView, options.unwrap(), wrap(listener));
	}

	private static ImageLoadingListener wrap(final a_2 listener) {
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onLoadingFailed(imageUri, view, new b_2(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
