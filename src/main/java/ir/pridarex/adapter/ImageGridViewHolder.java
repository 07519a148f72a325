/*
 * Caches one image grid cell's container, image and progress bar for reuse.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ImageGridViewHolder {
	public RelativeLayout layout;
	public ImageView imageView;
	public ProgressBar progressBar;
}
