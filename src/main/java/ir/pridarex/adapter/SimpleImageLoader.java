/*
 * Follows the same load path as ImageLoader but without progress bars or downscaling. It tries the
 * memory cache, then, on one of five pool threads, the file cache and then the network, writing a
 * download to the file cache and decoding it from there. The views map keeps the latest url per
 * ImageView, so tasks and displayers for a rebound view stop early. context gives BitmapDisplayer
 * the resources for its drawable.
 */
package ir.pridarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import ir.pridarex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	ImageCache fileCache;
	private Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	/**
	 * Tied to the looper of the constructing thread; BitmapDisplayer runs there.
	 */
	Handler handler = new Handler();
	final int placeholderRes = R.drawable.wait;
	Context context;

	public SimpleImageLoader(Context context) {
		this.context = context;
		fileCache = new ImageCache(context);
		executor = Executors.newFixedThreadPool(5);
	}

	private Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			// Default options, so the image is decoded at full size.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A readable cached file wins; otherwise the image is fetched with 30 s connect and read
	 * timeouts, following redirects.
	 */
	Bitmap downloadBitmap(String url) {
		File f = fileCache.getCacheFile(url);
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// from web
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			StreamUtils.copyStream(is, os);
			os.close();
			conn.disconnect();
			bitmap = decodeFile(f);
		} catch (Throwable ex) {
			ex.printStackTrace();
			f.delete(); // a partial copy would be read as the image later
			if (ex instanceof OutOfMemoryError)
				memoryCache.clear();
		}
		// Null when the download or decode failed; the task still passes it on, and
		// BitmapDisplayer shows the wait image for null.
		return bitmap;
	}

	private void queueImage(String url, ImageView imageView) {
		ImageRequest p = new ImageRequest(this, url, imageView);
		executor.submit(new SimpleImageLoadTask(this, p));
	}

	public void displayImage(String url, ImageView imageView) {
		// Set before the cache lookup, so older queued requests for this view are skipped.
		views.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			queueImage(url, imageView);
			// The placeholder shows until BitmapDisplayer replaces it.
			imageView.setImageResource(placeholderRes);
		}
	}

	// true when the view is no longer bound to the request's url
	boolean isViewReused(ImageRequest request) {
		String tag = views.get(request.view);
		return tag == null || !tag.equals(request.url);
	}

}
