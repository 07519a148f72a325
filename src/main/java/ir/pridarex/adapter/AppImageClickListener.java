/*
 * Handles taps on a cell of the app detail image grid. With a video, cell 0 opens ShowAppVideo
 * with the video url; any other cell opens ShowAppImages with the tapped index, the url list and
 * its count. As in the other listeners, the adapter's clickEnabled flag blocks taps on all cells
 * until ResetImageClickRunnable resets it 700 ms later.
 */
package ir.pridarex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.util.Constants;
import ir.pridarex.ui.appdetail.ShowAppImages;
import ir.pridarex.ui.appdetail.ShowAppVideo;

import java.util.ArrayList;

class AppImageClickListener implements View.OnClickListener {
	final AppImagesAdapter adapter;
	private int position;

	AppImageClickListener(AppImagesAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.clickEnabled) {
			adapter.clickEnabled = false;
			// A non-empty videoUrl is what marks cell 0 as the video; with an empty one, cell 0 is
			// an ordinary image.
			if (position == 0 && adapter.videoUrl.length() > 0) {
				Intent intent = new Intent(adapter.activity, ShowAppVideo.class);
				intent.putExtra(Constants.videoUrlKey, adapter.videoUrl);
				adapter.activity.startActivity(intent);
			} else {
				Intent intent = new Intent(adapter.activity,
						ShowAppImages.class);
				if (adapter.videoUrl.length() > 0) {
					// Cell 0 is the video, so the index and count shift down by one. For example,
					// tapping cell 3 with 6 urls sends index 2 and count 5. The list is sent
					// without the video's empty slot 0.
					intent.putExtra(Constants.imageIndexKey,
							position - 1);
					intent.putStringArrayListExtra(Constants.imageUrlKey,
							new ArrayList(adapter.imageUrls.subList(1, adapter.imageUrls.size())));
					intent.putExtra(Constants.imageCountKey,
							adapter.imageUrls.size() - 1);
				} else {
					// Without a video the grid and the image list line up, so the position and the
					// full list are sent as they are.
					intent.putExtra(Constants.imageIndexKey,
							position);
					intent.putStringArrayListExtra(Constants.imageUrlKey,
							adapter.imageUrls);
					intent.putExtra(Constants.imageCountKey,
							adapter.imageUrls.size());
				}
				adapter.activity.startActivity(intent);
			}
			try {
				Handler handler = new Handler();
				handler.postDelayed(new ResetImageClickRunnable(this), 700);
			} catch (Exception e) {
				adapter.clickEnabled = true;
			}
		}
	}
}
