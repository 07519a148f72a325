/*
 * Holds one row's views and is kept as the row's tag, so AppRatingAdapter rebinds recycled rows
 * without new lookups.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppRatingViewHolder {

	public LinearLayout container;
	public TextView title;
	public TextView price;
	public RatingBar rating;
	public ImageView icon;

}
