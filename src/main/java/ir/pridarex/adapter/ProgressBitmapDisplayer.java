/*
 * Runs on ImageLoader's handler to show a loaded bitmap, or the placeholder when it is null,
 * unless the view has been rebound to another url; the progress bar is left to ProgressHandler.
 */
package ir.pridarex.adapter;

import android.graphics.Bitmap;

import ir.pridarex.R;

class ProgressBitmapDisplayer implements Runnable {

	final ImageLoader loader;
	Bitmap bitmap;
	ProgressImageRequest request;

	public ProgressBitmapDisplayer(ImageLoader loader, Bitmap bitmap,
			ProgressImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public void run() {
		if (loader.isViewReused(request))
			return;
		if (bitmap != null)
			request.view.setImageBitmap(bitmap);
		else
			request.view.setImageResource(R.drawable.wait);
	}

}
