package ir.pridarex.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

/**
 * Applies download status broadcasts to the matching rows of Download's shared list.
 */
class DownloadReceiver extends BroadcastReceiver {
    final Download owner;

    DownloadReceiver(Download download) {
        this.owner = download;
    }

    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception here, such as missing extras, is caught and logged below. A missing
            // key reads as 0.
            long j = intent.getExtras().getLong(Constants.appIdKey);
            long j2 = intent.getExtras().getLong(Constants.userIdKey);
            int i = intent.getExtras().getInt(Constants.valueKey);
            // Ignored unless the screen state exists. A user id of -1 matches any user, and any
            // other id must match the current user.
            if (Download.downloadList != null && Download.activity != null && (j2 == -1 || j2 == GigUtils.getCurrentUserId(Download.activity))) {
                Iterator it = Download.downloadList.iterator();
                while (it.hasNext()) {
                    OrderSummary orderSummary = (OrderSummary) it.next();
                    if (orderSummary.getOrderId().longValue() == j) {
                        orderSummary.setStatus(i);
                        // Reads the total from the stored download, so the row must exist in
                        // DownloadDao. Otherwise the exception is swallowed below.
                        orderSummary.setTotal(DownloadDao.getDownloadByAppId(Download.activity, j, j2).getTotal());
                        if (Download.adapter != null) {
                            // Refreshes the adapter once for each matching row.
                            Download.adapter.updateItems(Download.downloadList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
