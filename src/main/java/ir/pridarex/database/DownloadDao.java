/*
 * Stores download records in the download_manager table and maps each row to and from an
 * EventInfo, whose accessors hold the columns under other names (for example app_version in
 * retryCount, id in createdAt, notification_id in priority). Every query is filtered by a user id
 * except the one in getDownloadById, and every read copies all fifteen columns by name. The three
 * single-record lookups also prune duplicates: they keep one row and remove the rest through
 * deleteDownloadFiles, which deletes the files and then the row. Writes print and swallow
 * exceptions, and insertDownload relies on updateDownload to fill notification_id once the row id
 * is known.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.pridarex.model.EventInfo;

import java.io.File;
import java.util.ArrayList;

public class DownloadDao {

    /**
     * Every query asks for all fifteen columns; each row is then read by column name through
     * getColumnIndex, so the order here does not affect which accessor gets which value.
     */
    private static final String[] downloadColumns = {"id", "user_id", "app_id", "package_name", "app_url", "app_icon",
            "title", "size", "app_version", "temp_destination_path", "destination_path",
            "notification_id", "status", "date", "counter"};


    /**
     * Looks up the user's record for one app and returns the kept row, or null when nothing
     * matches or reading fails. Because it deletes the other matching rows and their files,
     * calling it changes stored data.
     */
    public static EventInfo getDownloadByAppId(Context context, long appId, long userId) {
        EventInfo returnDownload = null;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("download_manager", downloadColumns,
                "app_id =? AND user_id =?",
                new String[]{String.valueOf(appId), String.valueOf(userId)},
                null, null, null);


        // Rows are collected into this list and pruned only after the cursor has been closed, so
        // no delete runs while the query cursor is still open.
        ArrayList<EventInfo> downloadInfoList = new ArrayList<EventInfo>();

        // rows and cursor are the same object; the try-with-resources closes it whether the loop
        // finishes or a read throws.
        try (Cursor rows = cursor) {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                // Mapping used by every reader here: id goes to createdAt, user_id to startAt,
                // app_id to endAt, package_name to typeCode, app_url to headline, app_icon to
                // tagline, title to iconUrl, size to dueAt. insertDownload and updateDownload must
                // use the same pairs.
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                // app_version is held in retryCount, and that is the value the pruning loop
                // compares.
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                // notification_id goes to priority, status to pageCount, date to locale and
                // counter to version.
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));

                downloadInfoList.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadsInformation");
            // A read failure returns null before the pruning loop, so on this path no file or row
            // is deleted.
            return returnDownload;
        }

        // keep the entry with the highest app version, delete the others together with their files
        for (EventInfo downloadInfo : downloadInfoList
                ) {
            if (returnDownload == null) {
                returnDownload = downloadInfo;
            } else {
                // Only a strictly higher app_version replaces the kept row, so ties keep the
                // earlier one. Example: versions 3, 5, 5 in cursor order delete the 3, keep the
                // first 5 and delete the second 5.
                if (returnDownload.getRetryCount() < downloadInfo.getRetryCount()) {
                    // deleteDownloadFiles removes the temp and destination files, then the row
                    // whose id is held in createdAt.
                    deleteDownloadFiles(returnDownload, context);
                    returnDownload = downloadInfo;
                } else {
                    deleteDownloadFiles(downloadInfo, context);
                }
            }
        }


        // null when no row matched the app id and user.
        return returnDownload;
    }

    /**
     * Same read and pruning as getDownloadByAppId, keyed on package name and user; the kept row
     * has the highest app_version, the earliest one on ties.
     */
    public static EventInfo getDownloadByPackageName(Context context, long userId, String packageName) {
        EventInfo returnDownload = null;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // String.valueOf on a null package name yields the text "null", so a null argument matches
        // only rows stored with that text rather than throwing.
        Cursor cursor = database.query("download_manager", downloadColumns,
                "package_name =? AND user_id =?",
                new String[]{String.valueOf(packageName), String.valueOf(userId)},
                null, null, null);


        ArrayList<EventInfo> downloadInfoList = new ArrayList<EventInfo>();

        try (Cursor rows = cursor) {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));

                downloadInfoList.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadsInformation");
            // As in getDownloadByAppId, a read failure returns null without pruning anything.
            return returnDownload;
        }

        // keep the entry with the highest app version, delete the others together with their files
        for (EventInfo downloadInfo : downloadInfoList
                ) {
            if (returnDownload == null) {
                returnDownload = downloadInfo;
            } else {
                if (returnDownload.getRetryCount() < downloadInfo.getRetryCount()) {
                    deleteDownloadFiles(returnDownload, context);
                    returnDownload = downloadInfo;
                } else {
                    deleteDownloadFiles(downloadInfo, context);
                }
            }
        }


        return returnDownload;
    }

    /**
     * Same read and pruning as getDownloadByAppId, keyed on the destination path and user.
     */
    public static EventInfo getDownloadByDestinationPath(Context context, String destinationPath, long userId) {
        EventInfo returnDownload = null;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("download_manager", downloadColumns,
                "destination_path =? AND user_id =?",
                new String[]{String.valueOf(destinationPath), String.valueOf(userId)},
                null, null, null);


        ArrayList<EventInfo> downloadInfoList = new ArrayList<EventInfo>();

        try (Cursor rows = cursor) {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));

                downloadInfoList.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadsInformation");
            return returnDownload;
        }

        // keep the entry with the highest app version, delete the others together with their files
        for (EventInfo downloadInfo : downloadInfoList
                ) {
            if (returnDownload == null) {
                returnDownload = downloadInfo;
            } else {
                if (returnDownload.getRetryCount() < downloadInfo.getRetryCount()) {
                    deleteDownloadFiles(returnDownload, context);
                    returnDownload = downloadInfo;
                } else {
                    deleteDownloadFiles(downloadInfo, context);
                }
            }
        }


        return returnDownload;
    }

    /**
     * Returns the user's downloads whose status is 5, ascending by the date column, as a raw list
     * of EventInfo. It returns null both when nothing matches and when reading fails, never an
     * empty list.
     */
    public static ArrayList getErrorDownloads(Context context, long userId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ArrayList<EventInfo> downloads = new ArrayList<EventInfo>();

        Cursor cursor = database.query("download_manager", downloadColumns,
                "status =? AND user_id =?", new String[]{String.valueOf(5), String.valueOf(userId)}, null, null, "date asc ");

        try {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));

                downloads.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getListOfErrorInDownload");
            return null;
        }

        cursor.close();
        // Callers must check for null, since an empty result is reported as null rather than as an
        // empty list.
        if (downloads.size() == 0)
            return null;
        else
            return downloads;
    }


    /**
     * Adds a row from downloadInfo and writes the generated id back into it. notification_id is
     * not part of the insert; the new row id is copied into priority (the notification_id holder)
     * and createdAt (the id holder), and updateDownload then rewrites the row. Example: insert
     * returns 42, so createdAt and priority become 42 and the row ends with notification_id 42.
     */
    public static void insertDownload(Context context, EventInfo downloadInfo) {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            ContentValues contentValues = new ContentValues();

            contentValues.put("user_id", downloadInfo.getStartAt());
            contentValues.put("app_id", downloadInfo.getEndAt());
            contentValues.put("package_name", downloadInfo.getTypeCode());
            contentValues.put("app_url", downloadInfo.getHeadline());
            contentValues.put("app_icon", downloadInfo.getTagline());
            contentValues.put("title", downloadInfo.getIconUrl());
            contentValues.put("size", downloadInfo.getDueAt());
            contentValues.put("app_version", downloadInfo.getRetryCount());
            contentValues.put("temp_destination_path", downloadInfo.getToken());
            contentValues.put("destination_path", downloadInfo.getScreenName());
            contentValues.put("status", downloadInfo.getPageCount());
            contentValues.put("date", downloadInfo.getLocale());
            contentValues.put("counter", downloadInfo.getVersion());

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; either
            // value is copied into priority and then createdAt.
            downloadInfo.setPriority((int) database.insert("download_manager", null, contentValues));
            downloadInfo.setCreatedAt(downloadInfo.getPriority());
            // Needed because the insert above left notification_id unwritten; updateDownload
            // matches on createdAt, which now holds the new row id.
            updateDownload(context, downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a record's temporary and destination files when they exist, then deletes its row by
     * the id in createdAt. Each file delete has its own try, so a failure on the temp file does
     * not skip the destination file, and deleteDownload sits outside every try, so the row is
     * deleted even when file handling fails.
     */
    private static void deleteDownloadFiles(EventInfo downloadInfo, Context context) {
        try {

            // new File(null) throws NullPointerException, so a null path gives no file and the
            // other file is still handled.
            File tempFile = downloadInfo.getToken() == null ? null : new File(downloadInfo.getToken());
            File destinationFile = downloadInfo.getScreenName() == null ? null : new File(downloadInfo.getScreenName());
            if (tempFile != null)
                try {
                    if (tempFile.exists())
                        tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            try {
                if (destinationFile != null)
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteDownload(context, downloadInfo.getCreatedAt());
    }

    /**
     * Returns the user's downloads with status 1, ascending by date; like getErrorDownloads it
     * returns null both for no rows and for a read failure.
     */
    public static ArrayList getWaitingDownloads(Context context, long userId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ArrayList<EventInfo> downloads = new ArrayList<EventInfo>();

        Cursor cursor = database.query("download_manager", downloadColumns,
                "status =? AND user_id =?", new String[]{String.valueOf(1), String.valueOf(userId)}, null, null, "date asc ");
        try {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));
                downloads.add(downloadInfo);


            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadsWaitInQueueInformation");
            return null;
        }

        cursor.close();
        // An empty result becomes null, so callers that iterate the list must check it first.
        if (downloads.size() == 0)
            return null;
        else
            return downloads;
    }

    /**
     * Rewrites every column except id for the row whose id equals createdAt, including
     * notification_id taken from priority. If no row has that id nothing changes, and any
     * exception is printed and dropped, so callers get no signal that the write failed.
     */
    public static void updateDownload(Context context, EventInfo downloadInfo) {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            ContentValues contentValues = new ContentValues();

            contentValues.put("user_id", downloadInfo.getStartAt());
            contentValues.put("app_id", downloadInfo.getEndAt());
            contentValues.put("package_name", downloadInfo.getTypeCode());
            contentValues.put("app_url", downloadInfo.getHeadline());
            contentValues.put("app_icon", downloadInfo.getTagline());
            contentValues.put("title", downloadInfo.getIconUrl());
            contentValues.put("size", downloadInfo.getDueAt());
            contentValues.put("app_version", downloadInfo.getRetryCount());
            contentValues.put("temp_destination_path", downloadInfo.getToken());
            contentValues.put("destination_path", downloadInfo.getScreenName());
            contentValues.put("notification_id", downloadInfo.getPriority());
            contentValues.put("status", downloadInfo.getPageCount());
            contentValues.put("date", downloadInfo.getLocale());
            contentValues.put("counter", downloadInfo.getVersion());

            database.update("download_manager", contentValues, "id =?",
                    new String[]{Long.toString(downloadInfo.getCreatedAt())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all of a user's downloads, newest date first. Unlike getErrorDownloads and
     * getWaitingDownloads it returns an empty list when nothing matches and null only when reading
     * fails. setUserForAllDownloads passes -1 here to fetch the rows stored with user_id -1.
     */
    public static ArrayList getDownloadsByUser(Context context, long userId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ArrayList<EventInfo> downloads = new ArrayList<EventInfo>();

        Cursor cursor = database.query("download_manager", downloadColumns,
                "user_id =?", new String[]{String.valueOf(userId)}, null, null, "date desc ");
        try {
            while (cursor.moveToNext()) {
                EventInfo downloadInfo = new EventInfo();
                downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
                downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
                downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
                downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
                downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
                downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
                downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
                downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
                downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
                downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
                downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
                downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
                downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
                downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
                downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));
                downloads.add(downloadInfo);


            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadsInformation");
            return null;
        }

        cursor.close();
        return downloads;
    }

    /**
     * Reads the single row with the given id, with no user filter and no pruning. If no row
     * matches, moveToFirst leaves the cursor on no row, the first getLong throws and the catch
     * leaves the result null; returnDownload is set only after every column was read, so a partly
     * filled object is never returned.
     */
    public static EventInfo getDownloadById(Context context, long id) {
        EventInfo returnDownload = null;
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("download_manager", downloadColumns,
                "id =?", new String[]{String.valueOf(id)}, null, null, null);
        EventInfo downloadInfo = new EventInfo();
        try {
            cursor.moveToFirst();
            downloadInfo.setCreatedAt((cursor.getLong(cursor.getColumnIndex("id"))));
            downloadInfo.setStartAt((cursor.getLong(cursor.getColumnIndex("user_id"))));
            downloadInfo.setEndAt((cursor.getLong(cursor.getColumnIndex("app_id"))));
            downloadInfo.setTypeCode(cursor.getString(cursor.getColumnIndex("package_name")));
            downloadInfo.setHeadline((cursor.getString(cursor.getColumnIndex("app_url"))));
            downloadInfo.setTagline((cursor.getString(cursor.getColumnIndex("app_icon"))));
            downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("title")));
            downloadInfo.setDueAt((cursor.getLong(cursor.getColumnIndex("size"))));
            downloadInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("app_version")));
            downloadInfo.setToken(cursor.getString(cursor.getColumnIndex("temp_destination_path")));
            downloadInfo.setScreenName(cursor.getString(cursor.getColumnIndex("destination_path")));
            downloadInfo.setPriority(cursor.getInt(cursor.getColumnIndex("notification_id")));
            downloadInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("status")));
            downloadInfo.setLocale(cursor.getString(cursor.getColumnIndex("date")));
            downloadInfo.setVersion(cursor.getInt(cursor.getColumnIndex("counter")));

            returnDownload = downloadInfo;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getDownloadInformation");
        }
        // The close sits after the catch, so the cursor is closed on both the success and the
        // failure path.
        cursor.close();
        return returnDownload;
    }


    /**
     * Assigns userId to every row currently stored with user_id -1, reading them through
     * getDownloadsByUser and writing each back with updateDownload. Each row is written by its own
     * update call, so rows already written stay changed if a later one fails. If the read fails,
     * getDownloadsByUser returns null, the loop throws, and the catch ends the call with nothing
     * updated.
     */
    public static void setUserForAllDownloads(Context context, long userId) {
        try {

            ArrayList<EventInfo> downloads = getDownloadsByUser(context, -1);
            for (EventInfo downloadInfo : downloads
                    ) {
                downloadInfo.setStartAt(userId);
                updateDownload(context, downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An id with no matching row deletes nothing; database errors are printed and not rethrown.
     */
    public static void deleteDownload(Context context, long id) {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            database.delete("download_manager", "id =?", new String[]{Long.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
