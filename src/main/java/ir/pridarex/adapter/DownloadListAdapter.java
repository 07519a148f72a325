package ir.pridarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.model.LayoutMetrics;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * One row per OrderSummary in items. Row count comes from imageUrls, which is rebuilt only in the
 * constructor and setItems, so changes to the list must go through setItems to keep both lists in
 * step.
 */
public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener
{
    Activity activity;
    ArrayList items;
    private static LayoutInflater inflater = null;
    /**
     * Holds getIcon() of each item in the same order as items, so one position indexes both lists.
     */
    private ArrayList imageUrls = new ArrayList();
    public ImageLoader imageLoader;
    /**
     * One flag for the whole adapter. A detail click on any row turns it off until
     * ReenableRunnable turns it back on.
     */
    boolean clickEnabled = true;


    // =========================
    // Constructor
    // =========================
    public DownloadListAdapter(Activity activity, ArrayList items) {
        super();
        this.activity = activity;
        this.items = items;
        this.clickEnabled = true;

        imageUrls.clear();
        // Every element must be an OrderSummary, or the cast throws ClassCastException.
        for (int j = 0; j < items.size(); j++) {
            imageUrls.add(((OrderSummary) items.get(j)).getIcon());
        }

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext(), Constants.thumbSizeSmall);
    }

    // =========================
    // Apply common text styling
    // =========================
    private void applyTextStyle(TextView title, TextView detail, TextView percent) {
        // Applied only when a row is first inflated. Recycled rows keep the typeface and sizes
        // already set.
        title.setTypeface(GigUtils.getAppTypeface(activity));
        detail.setTypeface(GigUtils.getAppTypeface(activity));
        percent.setTypeface(GigUtils.getAppTypeface(activity));

        title.setTextSize(Constants.subtitleTextSize);
        detail.setTextSize(Constants.tinyTextSize);
        percent.setTextSize(Constants.subtitleTextSize);
    }

    // =========================
    // Refresh items list
    // =========================
    public void setItems(ArrayList it) {
        // Keeps the caller's list itself rather than a copy. Codes are rebuilt before notifying,
        // so getCount already matches the new list when the view redraws.
        items = it;
        imageUrls.clear();
        for (int j = 0; j < items.size(); j++) {
            imageUrls.add(((OrderSummary) items.get(j)).getIcon());
        }
        notifyDataSetChanged();
    }

    // =========================
    // Adapter Methods
    // =========================
    @Override
    public int getCount() {
        // Counts imageUrls, not items.
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the OrderSummary. Callers look the item up in items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // =========================
    // getView
    // =========================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is inflated. Recycled rows get their holder back
        // from the tag. Data and listeners are rebound on every call, so a recycled row never
        // keeps another position's state.
        DownloadItemViewHolder viewHolder;

        if (convertView == null) {

            // Layout and view ids both come from LayoutMetrics, so the holder fields must match
            // views in that layout.
            LayoutMetrics params = GigUtils.getDownloadListItemConfig(activity);
            convertView = inflater.inflate(params.getLayoutId(), null);
            viewHolder = new DownloadItemViewHolder();

            viewHolder.container  = (LinearLayout) convertView.findViewById(params.getContainerId());
            viewHolder.title      = (TextView) convertView.findViewById(params.getTitleId());
            viewHolder.actionButton = (ImageButton) convertView.findViewById(params.getActionButtonId());
            viewHolder.icon       = (ImageView) convertView.findViewById(params.getIconId());
            viewHolder.detail     = (TextView) convertView.findViewById(params.getDetailId());
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(params.getProgressBarId());
            viewHolder.percent    = (TextView) convertView.findViewById(params.getPercentId());

            applyTextStyle(viewHolder.title, viewHolder.detail, viewHolder.percent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadItemViewHolder) convertView.getTag();
        }
        // Delete button icon
        viewHolder.actionButton.setImageResource(R.drawable.delete_download_history);

        // Bind data
        viewHolder.title.setText(((OrderSummary) items.get(position)).getLabel());
        viewHolder.detail.setText(GigUtils.getUpdateStatusText(activity, ((OrderSummary) items.get(position)).getTotal(), ((OrderSummary) items.get(position)).getPackageName(), ((OrderSummary) items.get(position)).getVersionCode()));

        // Status is both the progress value and the label. For example, status 45 gives the text
        // "% 45".
        viewHolder.progressBar.setProgress(((OrderSummary) items.get(position)).getStatus());
        viewHolder.percent.setText("% " + ((OrderSummary) items.get(position)).getStatus());

        // Both branches set visibility explicitly because rows are recycled. INVISIBLE keeps the
        // space, so the row layout does not shift when status is 0.
        if (((OrderSummary) items.get(position)).getStatus() == 0) {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.percent.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.percent.setVisibility(View.VISIBLE);
        }

        // Load image
        ImageView image = viewHolder.icon;
        // The item's code is the image key, taken from imageUrls at the same position.
        imageLoader.displayImage((String) imageUrls.get(position), image, null);

        // Click listener to open detail view
        convertView.setOnClickListener(new DetailClickListener(this, position));

        // Delete button
        viewHolder.actionButton.setOnClickListener(new DeleteClickListener(this, position));

        return convertView;
    }
    @Override
    public void onClick(View v)
    {}
}
