/*
 * Keeps download id values in the download_id table: saveDownloadId appends a row, getDownloadId
 * reads download_id from whichever row the unordered query returns first, and clearDownloadIds
 * empties the table. Clearing before saving leaves a single row, so the next read returns the
 * value just saved. All three report failure through -1 or a printed stack trace rather than
 * throwing.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DownloadIdDao {

    private static final String[] downloadIdColumns = {"id", "download_id"};


    /**
     * Returns -1 when the table is empty: moveToFirst finds no row, getLong throws, and the catch
     * closes the cursor and returns -1.
     */
    public static long getDownloadId(Context context) {
        long returnDownloadId = -1;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("download_id", downloadIdColumns,
                null, null, null, null, null);

        try {
            cursor.moveToFirst();
            returnDownloadId =(cursor.getLong(cursor.getColumnIndex("download_id")));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadID");
            cursor.close();
            return -1;
        }
        return returnDownloadId;
    }



    public static long saveDownloadId(Context context, long downloadID) {
        long rowId = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            ContentValues contentValues = new ContentValues();

            contentValues.put("download_id", downloadID);

            // insert returns the new row id, or -1 when the insert fails.
            rowId  = database.insert("download_id", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return rowId;
    }

    public static void clearDownloadIds(Context context) {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            database.delete("download_id", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
