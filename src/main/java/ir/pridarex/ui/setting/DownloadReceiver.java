/*
 * Broadcast receiver that copies a download's new status and total into the Download screen's
 * static list and refreshes its adapter. It reads an app id, a user id and a status value from the
 * intent extras. It then walks Download.downloadList for entries whose order id equals the app id.
 * Each match gets the status from the intent and the total read back from DownloadDao for that app
 * and user.
 */
package ir.pridarex.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import ir.pridarex.database.DownloadDao;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

class DownloadReceiver extends BroadcastReceiver {
    final Download owner;

    DownloadReceiver(Download download) {
        this.owner = download;
    }

    public void onReceive(Context context, Intent intent) {
        try {
            long appId = intent.getExtras().getLong(Constants.appIdKey);
            long userId = intent.getExtras().getLong(Constants.userIdKey);
            int status = intent.getExtras().getInt(Constants.valueKey);
            // A user id of -1 matches any user; otherwise the broadcast is ignored unless it is
            // for the current user.
            if (Download.downloadList != null && Download.activity != null && (userId == -1 || userId == GigUtils.getCurrentUserId(Download.activity))) {
                Iterator it = Download.downloadList.iterator();
                while (it.hasNext()) {
                    OrderSummary orderSummary = (OrderSummary) it.next();
                    if (orderSummary.getOrderId().longValue() == appId) {
                        orderSummary.setStatus(status);
                        orderSummary.setTotal(DownloadDao.getDownloadByAppId(Download.activity, appId, userId).getTotal());
                        if (Download.adapter != null) {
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
