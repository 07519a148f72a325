/*
 * Opens AppDetail for a row of UpdateListAdapter, sending the row's order id and label with the
 * comment dialog turned off. The tap clears the adapter's clickEnabled flag, and
 * DownloadClickResetRunnable sets it back 700 ms later, so repeated taps in that window start
 * nothing.
 */
package ir.pridarex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.util.Constants;

class DownloadClickListener implements View.OnClickListener {
    private int position;
    final UpdateListAdapter adapter;

    DownloadClickListener(UpdateListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickEnabled) {
            adapter.clickEnabled = false;
            Intent i = new Intent(adapter.activity, AppDetail.class);
            i.putExtra(Constants.appIdKey, ((OrderSummary) adapter.items.get(position)).getOrderId());
            i.putExtra(Constants.appTitleKey, ((OrderSummary) adapter.items.get(position)).getLabel());
            i.putExtra(Constants.showCommentDialogKey, false);

            adapter.activity.startActivity(i);
            try {
                Handler handler = new Handler();
                handler.postDelayed(new DownloadClickResetRunnable(this), 700);
            } catch (Exception e) {
                // Re-enables taps at once if the delayed reset cannot be posted.
                adapter.clickEnabled = true;
            }
        }
    }
}
