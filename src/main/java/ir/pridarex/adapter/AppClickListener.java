/*
 * Opens the detail screen for a tapped app row, passing the row's OrderSummary order id and label
 * and turning the comment dialog off. One tap blocks every row of the adapter through its shared
 * clickEnabled flag until ResetAppClickRunnable clears it 700 ms later.
 */
package ir.pridarex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.util.Constants;

class AppClickListener implements View.OnClickListener {
	final AppLinearListAdapter adapter;
	private int position;

	AppClickListener(AppLinearListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.clickEnabled) {
			adapter.clickEnabled = false;
			Intent intent = new Intent(adapter.activity, AppDetail.class);
			intent.putExtra(Constants.appIdKey,
					((OrderSummary) adapter.apps.get(position))
							.getOrderId());
			intent.putExtra(Constants.appTitleKey,
					((OrderSummary) adapter.apps.get(position))
							.getLabel());
			intent.putExtra(Constants.showCommentDialogKey, false);
			adapter.activity.startActivity(intent);
			// If the Handler cannot be made or posted to, the catch enables taps again at once
			// instead of leaving the list blocked.
			try {
				Handler handler = new Handler();
				handler.postDelayed(new ResetAppClickRunnable(this), 700);
			} catch (Exception e) {
				adapter.clickEnabled = true;
			}
		}
	}
}
