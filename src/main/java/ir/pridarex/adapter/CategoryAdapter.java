/*
 * Rows are inflated from resource ids supplied by GigUtils.getCategoryListItemConfig, styled once
 * with the app typeface and then reused through CategoryViewHolder. Icon urls are copied out of
 * the list when the adapter is built and loaded by an ImageLoader with no progress bar. Each bind
 * attaches a CategoryClickListener that shares this adapter's clickEnabled flag to block repeat
 * taps.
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
import android.widget.TextView;

import ir.pridarex.model.LayoutMetrics;
import ir.pridarex.model.UserProfile;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * List of UserProfile (category) rows showing name, level and icon.
 */
public class CategoryAdapter extends BaseAdapter implements
		View.OnClickListener {

	Activity activity;
	/**
	 * Cast to UserProfile on each read; rows index it by position, so it needs at least as many
	 * entries as iconUrls.
	 */
	ArrayList categories;
	/**
	 * Icon url per row, built only in the constructor. getCount reads it, so changes to
	 * categories afterwards do not change the row count.
	 */
	private ArrayList iconUrls = new ArrayList();
	/**
	 * Static, so it is shared across adapters and reassigned by each constructor.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	boolean clickEnabled = true;

	public CategoryAdapter(Activity activity, ArrayList categories) {
		this.activity = activity;
		this.categories = categories;
		iconUrls.clear();
		clickEnabled = true;
		for (int i = 0; i < categories.size(); i++)
			iconUrls.add(((UserProfile) categories.get(i)).getIcon());
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				Constants.thumbSizeSmall);
	}

	/**
	 * Runs only when a row is first inflated; recycled rows keep these settings.
	 */
	private void applyTypography(TextView title, TextView subtitle) {
		title.setTypeface(GigUtils.getAppTypeface((Context) activity));
		subtitle.setTypeface(GigUtils.getAppTypeface((Context) activity));
		title.setTextSize(Constants.subtitleTextSize);
		subtitle.setTextSize(Constants.tinyTextSize);
	}

	@Override
	public int getCount() {
		return iconUrls.size();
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
		CategoryViewHolder holder = null;
		if (convertView == null) {
			// The metrics values serve as resource ids: getWidth as the row layout, getHeight as
			// the container, getPaddingLeft as the title, getPaddingRight as the icon and
			// getMarginLeft as the subtitle.
			LayoutMetrics metrics = GigUtils.getCategoryListItemConfig(activity);
			convertView = inflater.inflate(metrics.getWidth(), null);
			holder = new CategoryViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(metrics
					.getHeight());
			holder.title = (TextView) convertView.findViewById(metrics
					.getPaddingLeft());
			holder.image = (android.widget.ImageView) convertView
					.findViewById(metrics.getPaddingRight());
			holder.subtitle = (TextView) convertView.findViewById(metrics
					.getMarginLeft());
			applyTypography(holder.title, holder.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		holder.title.setText(((UserProfile) categories.get(position))
				.getName());
		// String.valueOf hands setText text; a bare int would be looked up as a string resource
		// id.
		holder.subtitle.setText(String.valueOf(((UserProfile) categories
				.get(position)).getLevel()));

		ImageView image = holder.image;
		// A null progress bar is allowed, since ImageLoader and ProgressHandler both skip it.
		imageLoader.displayImage((String) iconUrls.get(position), image,
				null);
		convertView
				.setOnClickListener(new CategoryClickListener(this, position));
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

}
