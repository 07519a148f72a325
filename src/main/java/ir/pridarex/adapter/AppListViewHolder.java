/*
 * Caches one row's views and is stored as the row's tag, so recycled rows skip the findViewById
 * lookups.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppListViewHolder {

	public LinearLayout container;
	public TextView title;
	public TextView price;
	public RatingBar rating;
	public ImageView icon;

}
