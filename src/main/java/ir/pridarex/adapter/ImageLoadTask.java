/*
 * Runs on ImageLoader's thread pool. It skips views already rebound, gets the bitmap from the file
 * cache or the network, stores it in the memory cache, checks again, then posts a
 * ProgressBitmapDisplayer to the loader's handler. Throwables are printed and dropped.
 */
package ir.pridarex.adapter;

import android.graphics.Bitmap;

class ImageLoadTask implements Runnable {
	final ImageLoader loader;
	ProgressImageRequest request;

	ImageLoadTask(ImageLoader loader, ProgressImageRequest p) {
		this.loader = loader;
		this.request = p;
	}

	@Override
	public void run() {
		try {
			if (loader.isViewReused(request))
				return;
			Bitmap bitmap = loader.downloadBitmap(request.url, request.bar);
			loader.memoryCache.put(request.url, bitmap);

			if (loader.isViewReused(request))
				return;
			ProgressBitmapDisplayer bd = new ProgressBitmapDisplayer(loader,
					bitmap, request);
			loader.handler.post(bd);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
}
