package ir.pridarex.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Row views for UpdateListAdapter. It is kept as the row tag so recycled rows skip the view lookups.
 */
public class UpdateViewHolder {

	public LinearLayout container;
	public TextView title;
	public TextView percent;
	public TextView count;
	public ProgressBar progressBar;
	public ImageButton updateButton;
	public ImageView icon;
	public RatingBar rating;

}
