/*
 * Renders OrderSummary entries as rows showing label, price text, rating and icon, in the same way
 * as AppListAdapter. The constructor collects each entry's icon URL into imageUrls. getView
 * inflates or reuses a row, binds it through an AppRatingViewHolder, loads the icon with
 * ImageLoader and attaches an AppRatingClickListener for the position. The package-visible
 * clickEnabled flag is shared with that listener and its reset runnable, which together allow one
 * detail-screen launch per 700 ms.
 */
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

public class AppRatingAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * All instances share this inflater, and each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;

	Activity activity;
	/**
	 * Matches items index for index and is built only in the constructor.
	 */
	private ArrayList imageUrls = new ArrayList();
	ArrayList items;
	boolean clickEnabled = true;
	public ImageLoader imageLoader;

	public AppRatingAdapter(Activity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		imageUrls.clear();
		clickEnabled = true;
		for (int i = 0; i < items.size(); i++) {
			imageUrls.add(((OrderSummary) items.get(i)).getIcon());
		}
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext(), Constants.thumbSizeSmall);

	}

	private void applyTextStyle(TextView title, TextView price) {
		title
				.setTypeface((GigUtils.getAppTypeface((Context) activity)));
		GigUtils.setTextLineSpacing(activity, title);
		price
				.setTypeface((GigUtils.getAppTypeface((Context) activity)));

		title.setTextSize(Constants.badgeTextSize);
		price.setTextSize(Constants.iconTextSize);

	}


	@Override
	public int getCount() {
		// Fixed to the constructor's URL snapshot, so later edits to items leave the count
		// unchanged.
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the OrderSummary, so code that needs the entry has to
		// read items.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppRatingViewHolder holder = null;
		// The layout resource and all view ids are taken from this LayoutMetrics, so a row's
		// structure follows the GigUtils configuration for the activity.
		LayoutMetrics metrics = GigUtils.getHomeGridItemConfig(activity);
		if (convertView == null) {

			convertView = inflater.inflate(metrics.getWidth(), null);
			holder = new AppRatingViewHolder();
			holder.container = (LinearLayout) convertView.findViewById(metrics.getHeight());
			holder.title = (TextView) convertView.findViewById(metrics.getPaddingLeft());
			holder.price = (TextView) convertView.findViewById(metrics.getPaddingTop());
			holder.icon = (ImageView) convertView.findViewById(metrics.getPaddingRight());
			holder.rating = (RatingBar) convertView.findViewById(metrics.getPaddingBottom());
			// Applied once per inflated row, and reused rows keep the styling from their first
			// bind.
			applyTextStyle(holder.title, holder.price);

			convertView.setTag(holder);
		} else {
			holder = (AppRatingViewHolder) convertView.getTag();
		}

		holder.title.setText(((OrderSummary) items.get(position)).getLabel());
		// A price of 0 shows the free label. Any other price shows the number, a space, then the
		// toman string, for example 5000 followed by the toman string.
		if (((OrderSummary) items.get(position)).getPrice() == 0)
			holder.price.setText(activity.getString(R.string.price_free));
		else
			holder.price.setText(String.valueOf(((OrderSummary) items.get(position)).getPrice()) + " "
					+ activity.getString(R.string.price_toman));
		holder.rating.setRating(((OrderSummary) items.get(position)).getRating());

		ImageView imageView = holder.icon;
		imageLoader.displayImage((String) imageUrls.get(position), imageView, null);
		convertView.setOnClickListener(new AppRatingClickListener(this, position));
		return convertView;
	}

	@Override
	public void onClick(View arg0) {
		
	}

}
