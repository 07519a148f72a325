package ir.pridarex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.ItemListController;
import ir.pridarex.database.NotificationDao;
import ir.pridarex.model.LayoutMetrics;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * List adapter over OrderSummary items showing download state. The item count follows imageUrls,
 * which the constructor and setItems build.
 */
public class UpdateListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * This field is static, so every instance shares the inflater set by the most recently
	 * constructed adapter.
	 */
	private static LayoutInflater inflater = null;

	Activity activity;
	private ArrayList imageUrls = new ArrayList();
	ArrayList items;
	public ImageLoader imageLoader;
	boolean clickEnabled = true;
	Dialog dialog;
	ItemListController controller;

	public UpdateListAdapter(Activity activity, ArrayList items, ItemListController controller) {
		this.activity = activity;
		this.items = items;
		this.controller = controller;
		clickEnabled = true;
		imageUrls.clear();
		for (int i = 0; i < items.size(); i++) {
			imageUrls.add(((OrderSummary) items.get(i)).getIcon());
		}
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext(), Constants.thumbSizeSmall);

	}

	private void applyTextStyle(TextView title, TextView count, TextView percent) {
		title
				.setTypeface(GigUtils.getAppTypeface((Context) activity));
		count.setTypeface((GigUtils.getAppTypeface((Context) activity)));
		percent
				.setTypeface(GigUtils.getAppTypeface((Context) activity));

		title.setTextSize(Constants.subtitleTextSize);
		count.setTextSize(Constants.tinyTextSize);
		percent.setTextSize(Constants.subtitleTextSize);

	}

	/**
	 * Rebuilds the URL list before notifying the view, so getCount and getView see the same items.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		imageUrls.clear();
		for (int i = 0; i < items.size(); i++) {
			imageUrls.add(((OrderSummary) items.get(i)).getIcon());
		}
		this.notifyDataSetChanged();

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
		UpdateViewHolder holder = null;

		if (convertView == null) {
			// Here the metrics fields hold resource ids: width is the layout and height the
			// container. Padding left, right and bottom are title, icon and rating; margin top,
			// left, right and bottom are the update button, count, progress bar and percent.
			LayoutMetrics metrics = GigUtils.getUpdateListItemConfig(activity);
			convertView = inflater.inflate(metrics.getWidth(), null);
			holder = new UpdateViewHolder();
			holder.container = (LinearLayout) convertView.findViewById(metrics.getHeight());
			holder.title = (TextView) convertView.findViewById(metrics.getPaddingLeft());
			holder.updateButton = (ImageButton) convertView.findViewById(metrics.getMarginTop());
			holder.icon = (ImageView) convertView.findViewById(metrics.getPaddingRight());
			holder.rating = (RatingBar) convertView.findViewById(metrics.getPaddingBottom());

			holder.count = (TextView) convertView.findViewById(metrics.getMarginLeft());
			holder.progressBar = (ProgressBar) convertView.findViewById(metrics.getMarginRight());
			holder.percent = (TextView) convertView.findViewById(metrics.getMarginBottom());

			applyTextStyle(holder.title, holder.count, holder.percent);
			convertView.setTag(holder);
		}

		else
			holder = (UpdateViewHolder) convertView.getTag();
		// The update icon depends on whether a notification is recorded as shown for this order
		// id. It is set on every bind because rows are recycled.
		if (NotificationDao.isNotificationShown(activity, ((OrderSummary) items.get(position)).getOrderId()))
			holder.updateButton.setImageResource(R.drawable.setting_update_icon2);
		else
			holder.updateButton.setImageResource(R.drawable.setting_update_icon);

		holder.title.setText(((OrderSummary) items.get(position)).getLabel());
		holder.rating.setRating(((OrderSummary) items.get(position)).getRating());
		// The total is shown in parentheses, for example 12 shows "(12)".
		holder.count.setText("(" + String.valueOf(((OrderSummary) items.get(position)).getTotal()) + ")");

		holder.progressBar.setProgress(((OrderSummary) items.get(position)).getStatus());
		// Status is used as a percentage, for example 40 fills the bar to 40 and shows "% 40".
		holder.percent.setText("% " + ((OrderSummary) items.get(position)).getStatus());

		// A total of -1 hides the count. INVISIBLE keeps its space, so the row layout does not
		// shift.
		if (((OrderSummary) items.get(position)).getTotal() == -1)
			holder.count.setVisibility(View.INVISIBLE);
		else
			holder.count.setVisibility(View.VISIBLE);

		// A status of 0 hides both the bar and the percent, and any other value shows both. Both
		// branches are needed because recycled rows keep their visibility.
		if (((OrderSummary) items.get(position)).getStatus() == 0) {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.percent.setVisibility(View.INVISIBLE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.percent.setVisibility(View.VISIBLE);
		}

		ImageView imageView = holder.icon;
		imageLoader.displayImage((String) imageUrls.get(position), imageView, null);
		convertView.setOnClickListener(new DownloadClickListener(this, position));

		// Both listeners are recreated on each bind so they capture this row's current position.
		holder.updateButton.setOnClickListener(new DownloadDialogClickListener(this, position));

		return convertView;
	}

	@Override
	public void onClick(View arg0) {


	}

	
	
}
