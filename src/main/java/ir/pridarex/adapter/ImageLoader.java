/*
 * Loads images into ImageViews by trying the memory cache first, then, on a pool thread, the file
 * cache and then the network. A download is written to the file cache and decoded from there,
 * scaled down by powers of two toward sampleSize. The views map holds the latest url per
 * ImageView, and each stage checks it through isViewReused so a recycled view skips an older
 * request's image. Bitmaps are shown by posting to handler, while progress bars are hidden through
 * progressHandler on the main looper.
 */
package ir.pridarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	ImageCache fileCache;
	/**
	 * Weak keys let entries go when a view is collected; the synchronized wrapper covers access
	 * from the pool threads.
	 */
	private Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	/**
	 * Bound to the looper of the thread that builds the loader; displayers run there.
	 */
	Handler handler = new Handler();
	int sampleSize = 0;
	final int placeholderRes = R.drawable.wait;
	/**
	 * Replaced on every displayImage call and read by pool threads in decodeFile.
	 */
	Handler progressHandler;

	public ImageLoader(Context context, int thumb) {
		sampleSize = thumb;
		fileCache = new ImageCache(context);
		executor = Executors.newFixedThreadPool(5);
	}

	private Bitmap decodeFile(File f, ProgressBar pb) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			// halve the size while both sides stay at least sampleSize
			int scale = 1;
			// Example: an 800x600 image with sampleSize 100 halves to 400x300 and then 200x150,
			// stops because 75 is under 100, and decodes with scale 4.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < sampleSize || height_tmp / 2 < sampleSize) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			// Sent once a decode finishes, even when decodeStream returned null, so the bar is
			// hidden on the main looper.
			progressHandler.obtainMessage(0, pb).sendToTarget();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing cache file lands here without a trace, which downloadBitmap takes as the cue
		// to download.
		return null;
	}

	Bitmap downloadBitmap(String url, ProgressBar pb) {
		File f = fileCache.getCacheFile(url);
		Bitmap b = decodeFile(f, pb);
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
			bitmap = decodeFile(f, pb);
		} catch (Throwable ex) {
			ex.printStackTrace();
			f.delete(); // a partial copy would be read as the image later
			if (ex instanceof OutOfMemoryError)
				memoryCache.clear();
		}
		return bitmap;
	}

	private void queueImage(String url, ImageView imageView, ProgressBar pb) {
		ProgressImageRequest p = new ProgressImageRequest(this, url, imageView,
				pb);
		executor.submit(new ImageLoadTask(this, p));
	}

	public void displayImage(String url, ImageView imageView, ProgressBar pb) {
		// Made before the load is queued: a pool thread's decodeFile uses it at once on a cache hit.
		progressHandler = new ProgressHandler(this, Looper.getMainLooper());
		// Recorded before the cache lookup, so tasks still queued for this view's old url drop out
		// at their next check.
		views.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (pb != null)
				pb.setVisibility(View.GONE);
		} else {
			queueImage(url, imageView, pb);
			if (pb != null)
				pb.setVisibility(View.VISIBLE);
			imageView.setImageResource(placeholderRes);
		}
	}

	// true when the view is no longer bound to the request's url
	boolean isViewReused(ProgressImageRequest request) {
		String tag = views.get(request.view);
		return tag == null || !tag.equals(request.url);
	}

}
