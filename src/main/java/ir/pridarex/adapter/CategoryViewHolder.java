/*
 * Caches one category row's views for reuse when the row is recycled.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryViewHolder {
	public LinearLayout layout;
	public TextView title;
	public TextView subtitle;
	public ImageView image;
}
