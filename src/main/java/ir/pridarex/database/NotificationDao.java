/*
 * Records app ids in the show_notification table: insertNotification adds one, isNotificationShown
 * checks whether a row exists for one, and deleteNotification removes it.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotificationDao {
    private static final String[] notificationColumns = {"app_id"};


    /**
     * There is no try here, so an exception from getDatabase reaches the caller, while a failed
     * insert returns -1. deleteNotification removes every row with the app id, so repeated inserts
     * are all cleared together.
     */
    public static long insertNotification(Context context, long appId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ContentValues contentValues = new ContentValues();

            contentValues.put("app_id", appId);
            return database.insert("show_notification", null, contentValues);
    }

    public static boolean isNotificationShown(Context context, long appId) {
        boolean shown = false;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("show_notification", notificationColumns,
                "app_id =?", new String[]{String.valueOf(appId)}, null, null, null);


        // For an app id with no row, getLong fails on the empty cursor and the catch returns
        // false; a found row whose app_id equals the argument gives true.
        try (Cursor rows = cursor) {
            cursor.moveToFirst();
            long returnAppId = cursor.getLong(cursor.getColumnIndex("app_id"));
            cursor.close();
            if (returnAppId == appId) {
                shown = true;
            } else
                shown = false;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getSetting");
            return false;
        }

        return shown;
    }

    /**
     * The id argument is compared with the app_id column, not with a row id.
     */
    public static void deleteNotification(Context context, long id) {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            database.delete("show_notification", "app_id =?", new String[]{Long.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
