/*
 * Stand-in for the LazyList image loader (com.fedorvlasov.lazylist), which is not served by any
 * package registry. Only what the app calls: loads the image at a URL on a background thread and
 * sets it on the view on the main thread. An empty or failing URL leaves the view as it is.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// The last URL asked for each view: a recycled row must not get an older row's image.
	private static final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		requests.put(imageView, url);
		if (url == null || url.equals(""))
			return;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return;
				}
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(requests.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
