package ir.pridarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.model.LayoutMetrics;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * List of OrderSummary rows showing label, price, rating, total and an image.
 */
public class AppLinearListAdapter extends BaseAdapter implements
		View.OnClickListener {

	Activity activity;
	ArrayList apps;
	/**
	 * Image url per row, taken from getIcon. getCount reads this list, so it must be rebuilt
	 * whenever apps changes.
	 */
	private ArrayList imageUrls = new ArrayList();
	/**
	 * Static, so every new adapter overwrites it for all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	boolean clickEnabled = true;

	public AppLinearListAdapter(Activity activity, ArrayList apps) {
		this.activity = activity;
		this.apps = apps;
		clickEnabled = true;
		imageUrls.clear();
		for (int i = 0; i < apps.size(); i++)
			imageUrls.add(((OrderSummary) apps.get(i)).getIcon());
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// thumbSizeSmall is the smallest side the decoder may halve down to.
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				Constants.thumbSizeSmall);
	}

	private void applyTypography(TextView title, TextView price, TextView count) {
		title.setTypeface(GigUtils.getAppTypeface((Context) activity));
		price.setTypeface(GigUtils.getAppTypeface((Context) activity));
		count.setTypeface(GigUtils.getAppTypeface((Context) activity));
		title.setTextSize(Constants.subtitleTextSize);
		price.setTextSize(Constants.labelTextSize);
		count.setTextSize(Constants.tinyTextSize);
	}

	/**
	 * imageUrls is rebuilt before notifying because getCount reads it.
	 */
	public void setApps(ArrayList apps) {
		this.apps = apps;
		imageUrls.clear();
		for (int i = 0; i < apps.size(); i++)
			imageUrls.add(((OrderSummary) apps.get(i)).getIcon());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		if (convertView == null) {
			// The row layout id comes from getWidth and the child ids from the other getters.
			// These are read only on inflate; recycled rows keep their children.
			LayoutMetrics metrics = GigUtils.getAppsListItemConfig(activity);
			convertView = inflater.inflate(metrics.getWidth(), null);
			holder = new AppViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(metrics
					.getHeight());
			holder.title = (TextView) convertView.findViewById(metrics
					.getPaddingLeft());
			holder.price = (TextView) convertView.findViewById(metrics
					.getPaddingTop());
			holder.image = (android.widget.ImageView) convertView
					.findViewById(metrics.getPaddingRight());
			holder.rating = (RatingBar) convertView.findViewById(metrics
					.getPaddingBottom());
			holder.count = (TextView) convertView.findViewById(metrics
					.getMarginLeft());
			applyTypography(holder.title, holder.price, holder.count);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		holder.title.setText(((OrderSummary) apps.get(position)).getLabel());
		// Price 0 shows the free label. Otherwise the number, a space and the currency string
		// follow, e.g. 1500 gives "1500 " plus that string.
		if (((OrderSummary) apps.get(position)).getPrice() == 0)
			holder.price.setText(activity.getString(R.string.price_free));
		else
			holder.price.setText(String.valueOf(((OrderSummary) apps.get(
					position)).getPrice())
					+ " " + activity.getString(R.string.price_toman));
		holder.rating.setRating(((OrderSummary) apps.get(position)).getRating());
		// Total in parentheses, e.g. 42 shows "(42)".
		holder.count.setText("("
				+ String.valueOf(((OrderSummary) apps.get(position)).getTotal())
				+ ")");

		ImageView image = holder.image;
		// A null progress bar means no spinner is shown for this row.
		imageLoader.displayImage((String) imageUrls.get(position), image,
				null);
		// A new listener on each bind keeps the position matched to the current row.
		convertView.setOnClickListener(new AppClickListener(this, position));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
	}
}
