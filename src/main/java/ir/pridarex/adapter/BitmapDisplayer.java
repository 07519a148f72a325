package ir.pridarex.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import ir.pridarex.R;

/**
 * Sets a loaded bitmap as the view's image, in place of the placeholder. A null bitmap sets the
 * placeholder image instead, and views rebound to another url are skipped.
 */
class BitmapDisplayer implements Runnable {

	final SimpleImageLoader loader;
	Bitmap bitmap;
	ImageRequest request;

	public BitmapDisplayer(SimpleImageLoader loader, Bitmap bitmap,
			ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public void run() {
		if (loader.isViewReused(request))
			return;
		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(loader.context
					.getResources(), bitmap);
			request.view.setImageDrawable(drawable);
		} else
			request.view.setImageResource(R.drawable.wait);
	}

}
