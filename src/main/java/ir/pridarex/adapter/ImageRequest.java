/*
 * Pairs a url with the ImageView it was asked for, for SimpleImageLoader's reuse checks.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;

class ImageRequest {
	final SimpleImageLoader loader;
	public String url;
	public ImageView view;

	public ImageRequest(SimpleImageLoader loader, String url, ImageView view) {
		this.loader = loader;
		this.url = url;
		this.view = view;
	}
}
