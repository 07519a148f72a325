package ir.pridarex.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one row's child views and is stored as the row's tag, so reused rows skip findViewById.
 */
public class DownloadItemViewHolder {

	public LinearLayout container;
	public TextView detail;
	public TextView title;
	public TextView percent;
	public ProgressBar progressBar;
	public ImageButton actionButton;
	public ImageView icon;

}
