/*
 * Shows a confirm dialog for deleting one download-history row. The dialog is stored in the static
 * Download.dialog field and then shown.
 */
package ir.pridarex.adapter;

import android.view.View;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.ui.setting.Download;
import ir.pridarex.util.GigUtils;

// =========================
// Click listener for the delete download history button
// =========================
class DeleteClickListener implements View.OnClickListener {

    /**
     * This is an index into adapter.items, fixed when the listener is built. onClick uses whatever
     * OrderSummary sits at that index when the click happens.
     */
    private final int position;
    final DownloadListAdapter adapter;

    DeleteClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {

        // Create delete dialog and show it
        Download.dialog = GigUtils.createDeleteHistoryDialog(
                adapter.activity,
                ((OrderSummary) adapter.items.get(position)).getOrderId().longValue()
        );

        // The dialog is shown through the static field, so the one just built by GigUtils is the
        // one displayed.
        Download.dialog.show();
    }
}
