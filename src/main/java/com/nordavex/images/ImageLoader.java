/*
 * Shows remote images in ImageViews. DisplayImage records which URL each view now wants, then
 * either sets a bitmap from the memory cache or queues a PhotoLoader on a five-thread pool. The
 * loader takes the file cached on disk or downloads it, passes it through transform, stores the
 * result in memory and posts it to the UI thread. Views are recycled, so the loader checks the
 * view's latest URL before downloading, after decoding and again on the UI thread, and drops
 * results that are stale.
 */
package com.nordavex.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Carga las imágenes en segundo plano, con caché en memoria y en disco (cacheDir/images)
public class ImageLoader {
	private static final int MEMORY_ITEMS = 40;

	/**
	 * Access-ordered LinkedHashMap: each get moves an entry to the end, and once a put brings it
	 * to 41 entries the least recently used one is evicted. It stores transformed bitmaps, so
	 * subclasses cache their own output.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ITEMS;
				}
			});
	/**
	 * Weak keys let a view that is no longer referenced elsewhere be collected together with its
	 * entry.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// Recorded before any early return, so a loader still running for this view's previous URL
		// sees a mismatch and stops.
		imageViews.put(imageView, url == null ? "" : url);
		// The literal text "null" counts as no URL too.
		if (url == null || url.equals("") || url.equals("null")) {
			// sin imagen
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
			executorService.submit(new PhotoLoader(url, activity, imageView));
		}
	}

	// Para las subclases que dibujan la imagen de otra forma
	protected Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}

	private Bitmap getBitmap(String url) {
		// The cache file is named after the URL's hashCode. A file that exists but fails to decode
		// is downloaded again over itself. Any failure during the download deletes the partial
		// file and returns null, which leaves the view blank.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (f.exists()) {
			Bitmap b = Utils.decodeFile(f);
			if (b != null) {
				return b;
			}
		}
		// descarga al fichero de caché
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setInstanceFollowRedirects(true);
			}
			try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			}
			return Utils.decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			f.delete();
			return null;
		}
	}

	private boolean imageViewReused(ImageView imageView, String url) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		String url;
		Activity activity;
		ImageView imageView;

		PhotoLoader(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(imageView, url)) {
				return;
			}
			Bitmap b = getBitmap(url);
			if (b == null) {
				return;
			}
			final Bitmap bitmap = transform(b);
			memoryCache.put(url, bitmap);
			if (imageViewReused(imageView, url)) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(imageView, url)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
