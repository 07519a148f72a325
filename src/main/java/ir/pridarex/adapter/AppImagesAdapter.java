/*
 * Feeds the app detail image grid with one cell per entry of images, each a thumbnail loaded by
 * ImageLoader with its own progress bar. When a video url is given, cell 0 shows a video icon on
 * black instead, and images[0] is not loaded. Taps go to a fresh AppImageClickListener set on each
 * bind, which reads activity, imageUrls, videoUrl and the clickEnabled flag straight from this
 * adapter.
 */
package ir.pridarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ir.pridarex.R;
import ir.pridarex.util.Constants;

import java.util.ArrayList;

public class AppImagesAdapter extends BaseAdapter implements View.OnClickListener {

	Activity activity;
	ArrayList imageUrls = new ArrayList();
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	boolean clickEnabled = true;
	/**
	 * Must not be null, since length() is called on it; an empty string means there is no video.
	 */
	String videoUrl;

	public AppImagesAdapter(Activity activity, String images[], String video) {
		this.activity = activity;
		this.videoUrl = video;
		imageUrls.clear();
		clickEnabled = true;
		for (int i = 0; i < images.length; i++)
			imageUrls.add(images[i]);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Constants.bannerHeight is the loader's sampling target, so images are halved only while
		// both sides stay at or above it.
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				Constants.bannerHeight);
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
		ImageGridViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.linear_list_item_for_app_detail_grid, null);
			holder = new ImageGridViewHolder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.linear_list_item_for_app_detail_linearLayout);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.linear_list_item_for_app_detail_image);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.linear_list_item_for_app_detail_progress);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridViewHolder) convertView.getTag();
		}

		ImageView image = holder.imageView;
		// with a video, the first cell shows the video icon
		if (videoUrl.length() > 0 && position == 0) {
			image.setImageResource(R.drawable.video_icon);
			image.setBackgroundColor(Color.BLACK);
		} else {
			imageLoader.displayImage((String) imageUrls.get(position),
					image, holder.progressBar);
			image.setBackgroundColor(activity.getResources().getColor(
					R.color.app_detail_grids_background_color));
		}
		// Recycled cells get a new listener on each bind, so a tap opens the position the cell
		// shows now.
		convertView.setOnClickListener(new AppImageClickListener(this, position));
		holder.layout.setVisibility(RelativeLayout.VISIBLE);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
	}

}
