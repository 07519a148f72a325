/*
 * Each broadcast carries an update id, a user id and a progress value. The progress is written as
 * the status of every Update.updates entry whose order id matches. All of this goes through the
 * static list and activity on Update.
 */
package ir.pridarex.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * Applies progress broadcasts to the matching entries in Update.updates and refreshes the owner's
 * adapter.
 */
class UpdateProgressReceiver extends BroadcastReceiver {

    final Update owner;

    UpdateProgressReceiver(Update update) {
        owner = update;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            long updateId = intent.getExtras().getLong(
                    Constants.appIdKey);
            long userId = intent.getExtras().getLong(
                    Constants.userIdKey);
            int progress = intent.getExtras().getInt(
                    Constants.valueKey);

            // A user id of -1 applies the broadcast for any user; otherwise it must equal the
            // current user's id. Nothing happens until Update has both its list and its activity,
            // and a missing id extra reads as 0.
            if (Update.updates != null
                    && Update.activity != null
                    && (userId == -1 || userId == GigUtils
                    .getCurrentUserId(Update.activity))) {
                for (OrderSummary entry : (ArrayList<OrderSummary>) Update.updates) {

                    if (entry.getOrderId() == updateId) {
                        entry.setStatus(progress);

                        if (owner.adapter != null) {
                            owner.adapter.updateItems(Update.updates);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a broadcast without extras, is printed and the broadcast
            // dropped.
            e.printStackTrace();
        }
    }

}
