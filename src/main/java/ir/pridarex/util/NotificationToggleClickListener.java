/*
 * Click handler for one app's notification on/off choice: it flips the NotificationDao entry for
 * appId, refreshes the list it was given and closes the dialog. controller and items may each be
 * null, and the code checks for that before using them.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import ir.pridarex.controller.ItemListController;
import ir.pridarex.database.NotificationDao;

import java.util.ArrayList;

/**
 * Toggles the stored entry for the app, refreshes the list and dismisses the dialog.
 */
class NotificationToggleClickListener implements View.OnClickListener {
    private final Activity activity;
    private final long appId;
    private final ItemListController controller;
    /**
     * This list is handed to updateItems as it is and is not reloaded here, so the refresh shows
     * whatever the caller put in it.
     */
    private final ArrayList items;
    private final Dialog dialog;

    NotificationToggleClickListener(Activity activity, long appId, ItemListController controller, ArrayList items, Dialog dialog) {
        this.activity = activity;
        this.appId = appId;
        this.controller = controller;
        this.items = items;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        // Toggles the entry: an existing one for appId is deleted, otherwise one is inserted. The
        // dialog is dismissed either way.
        if (NotificationDao.isNotificationShown(activity, appId)) {
            NotificationDao.deleteNotification(activity, appId);
            if (controller != null)
                Log.e("", "controller");
            if (items != null)
                Log.e("", "updateData");
            // The list is refreshed only when both controller and items are non-null. Otherwise
            // only the stored entry changes.
            if (controller != null && items != null)
                controller.updateItems(items);
        } else {
            // The insert branch refreshes under the same condition as the delete branch, with both
            // controller and items non-null.
            NotificationDao.insertNotification(activity, appId);
            if (controller != null && items != null)
                controller.updateItems(items);
        }
        dialog.dismiss();
    }
}
