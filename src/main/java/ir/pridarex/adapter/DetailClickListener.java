/*
 * Opens the AppDetail activity for one list row. It passes the row's order id and label, with the
 * comment-dialog flag set to false. adapter.clickEnabled is shared with ReenableRunnable and acts
 * as a debounce: a click clears it, and a posted ReenableRunnable sets it back 700 ms later. Taps
 * made while it is false start no second activity.
 */
package ir.pridarex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.util.Constants;

// =========================
// Click listener that opens the detail view of an item
// =========================
class DetailClickListener implements View.OnClickListener {

    private int position;
    final DownloadListAdapter adapter;

    DetailClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {

        if (adapter.clickEnabled) {

            adapter.clickEnabled = false;

            Intent intent = new Intent(adapter.activity, AppDetail.class);
            intent.putExtra(Constants.appIdKey, ((OrderSummary) adapter.items.get(position)).getOrderId());
            intent.putExtra(Constants.appTitleKey, ((OrderSummary) adapter.items.get(position)).getLabel());
            intent.putExtra(Constants.showCommentDialogKey, false);

            adapter.activity.startActivity(intent);

            // Re-enable click after short delay
            try {
                new Handler().postDelayed(new ReenableRunnable(this), 700L);
            } catch (Exception e) {
                // If posting the delayed runnable throws, the flag is restored at once so the rows
                // do not stay unclickable.
                adapter.clickEnabled = true;
            }
        }
    }
}
