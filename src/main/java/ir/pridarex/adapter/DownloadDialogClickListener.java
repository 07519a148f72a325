/*
 * Builds and shows an update dialog for one UpdateListAdapter row when that row is tapped.
 */
package ir.pridarex.adapter;

import android.view.View;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.GigUtils;

class DownloadDialogClickListener implements View.OnClickListener {
    private final int position;
    final UpdateListAdapter adapter;

    DownloadDialogClickListener(UpdateListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The dialog is stored on the adapter before it is shown. It receives the row's order id
        // as a long, along with the adapter's whole items list and its controller.
        adapter.dialog = GigUtils.createUpdateDialog(adapter.activity, ((OrderSummary) adapter.items.get(position)).getOrderId().longValue(),
                adapter.items, adapter.controller);
        adapter.dialog.show();
    }
}
