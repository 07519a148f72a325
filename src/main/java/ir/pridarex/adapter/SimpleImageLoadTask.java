/*
 * The pool-thread body for SimpleImageLoader. It skips a rebound view, loads from the file cache
 * or the network, caches the result in memory, checks the view again and posts a BitmapDisplayer
 * to the loader's handler. Errors are only printed.
 */
package ir.pridarex.adapter;

import android.graphics.Bitmap;

class SimpleImageLoadTask implements Runnable {
	final SimpleImageLoader loader;
	ImageRequest request;

	SimpleImageLoadTask(SimpleImageLoader loader, ImageRequest p) {
		this.loader = loader;
		this.request = p;
	}

	@Override
	public void run() {
		try {
			if (loader.isViewReused(request))
				return;
			Bitmap bitmap = loader.downloadBitmap(request.url);
			loader.memoryCache.put(request.url, bitmap);

			if (loader.isViewReused(request))
				return;
			BitmapDisplayer bd = new BitmapDisplayer(loader, bitmap, request);
			loader.handler.post(bd);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
}
