/*
 * Holds the views of one app list row so a recycled row need not look them up again.
 */
package ir.pridarex.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppViewHolder {
	public LinearLayout layout;
	public TextView title;
	public TextView price;
	public ImageView image;
	public RatingBar rating;
	public TextView count;
}
