/*
 * One ImageLoader request: the url, the ImageView it targets, and the progress bar to hide once
 * decoding ends, which may be null.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

class ProgressImageRequest {
	final ImageLoader loader;
	public String url;
	public ImageView view;
	ProgressBar bar;

	public ProgressImageRequest(ImageLoader loader, String url,
			ImageView view, ProgressBar bar) {
		this.loader = loader;
		this.url = url;
		this.view = view;
		this.bar = bar;
	}
}
