/*
 * Hides the ProgressBar carried in a message's obj, skipping null; ImageLoader builds it on the
 * main looper and decodeFile sends to it from pool threads.
 */
package ir.pridarex.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

class ProgressHandler extends Handler {
	final ImageLoader loader;

	ProgressHandler(ImageLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		ProgressBar pb = (ProgressBar) msg.obj;
		if (pb != null)
			pb.setVisibility(View.GONE);
	}
}
