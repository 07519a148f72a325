/*
 * Persists a settings record in the setting table, writing ItemState booleans as 1 or 0 and
 * reading them back with == 1. insertDefaultSetting builds the first record and hands it to
 * insertSetting, which writes through a database handle passed in, while getSetting and
 * updateSetting obtain theirs from DatabaseHelper.getDatabase. getUpgradeSql returns the ALTER
 * statements that add the two columns introduced by later schema versions, for the caller to run.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.pridarex.model.ItemState;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the setting table through ItemState, whose accessors are named after the
 * columns (updateNotification is stored as update_notificatin, recommendMessage as
 * messageOfRecommend).
 */
public class SettingDao {

    /**
     * Columns read by getSetting; every name it looks up must be listed here, including the two
     * columns added by getUpgradeSql.
     */
    private static final String[] settingColumns = {"id", "update_gprs", "update_notificatin",
            "download_gprs", "save_file_after_download", "auto_setup_after_download",
            "autoCreateShortcutAfterDownload","messageOfRecommend"};


    /**
     * Takes an open SQLiteDatabase rather than a Context, which lets insertDefaultSetting pass
     * along the database it was given. Returns the new row id, or -1 when the insert fails.
     */
    public static long insertSetting(SQLiteDatabase database, ItemState setting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", setting.getId());
        contentValues.put("update_gprs", (setting.getUpdateGprs()) ? 1 : 0);
        contentValues.put("update_notificatin", (setting.getUpdateNotification()) ? 1 : 0);
        contentValues.put("download_gprs", (setting.getDownloadGprs()) ? 1 : 0);
        contentValues.put("save_file_after_download", (setting.getSaveFileAfterDownload()) ? 1 : 0);
        contentValues.put("auto_setup_after_download", (setting.getAutoSetupAfterDownload()) ? 1 : 0);
        contentValues.put("autoCreateShortcutAfterDownload", (setting.getAutoCreateShortcutAfterDownload()) ? 1 : 0);
        contentValues.put("messageOfRecommend", setting.getRecommendMessage());

        return database.insert("setting", null, contentValues);
    }

    /**
     * Reads the first row of the table; an empty table makes the first getLong fail, and the catch
     * returns null, as it does for any other read error. Any stored integer other than 1 reads as
     * false, and a null message is turned into an empty string so callers need not check it.
     */
    public static ItemState getSetting(Context context) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ItemState setting = new ItemState();

        Cursor cursor = database.query("setting", settingColumns, null, null, null, null, null);


        try {
            cursor.moveToFirst();
            setting.setId(cursor.getLong(cursor.getColumnIndex("id")));
            setting.setUpdateGprs(cursor.getInt(cursor.getColumnIndex("update_gprs")) == 1);
            setting.setUpdateNotification(cursor.getInt(cursor.getColumnIndex("update_notificatin")) == 1);
            setting.setDownloadGprs(cursor.getInt(cursor.getColumnIndex("download_gprs")) == 1);
            setting.setSaveFileAfterDownload(cursor.getInt(cursor.getColumnIndex("save_file_after_download")) == 1);
            setting.setAutoSetupAfterDownload(cursor.getInt(cursor.getColumnIndex("auto_setup_after_download")) == 1);
            setting.setAutoCreateShortcutAfterDownload(cursor.getInt(cursor.getColumnIndex("autoCreateShortcutAfterDownload")) == 1);
            setting.setRecommendMessage(cursor.getString(cursor.getColumnIndex("messageOfRecommend")));
            if(setting.getRecommendMessage() == null){
                setting.setRecommendMessage("");
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error in", "getSetting");
            return null;
        }

        return setting;
    }


    /**
     * Builds the changes needed to move from oldVersion; the two checks are independent and
     * cumulative. Example: oldVersion 1 yields both statements in order, oldVersion 4 yields only
     * the messageOfRecommend one, and 6 or higher yields an empty list. Existing rows take each
     * column's DEFAULT, so autoCreateShortcutAfterDownload reads as true after the upgrade.
     */
    public static List getUpgradeSql(int oldVersion) {
        final List sqlStatements = new ArrayList();
        if (oldVersion < 2) {
            sqlStatements.add( "ALTER TABLE setting ADD COLUMN autoCreateShortcutAfterDownload bit DEFAULT 1;");
        }
        if (oldVersion < 6) {
            sqlStatements.add( "ALTER TABLE setting ADD COLUMN messageOfRecommend Text DEFAULT '';");
        }

        return sqlStatements;
    }

    /**
     * Overwrites the row whose id matches setting.getId(); with no matching row nothing is
     * written. There is no catch, so database errors reach the caller.
     */
    public static void updateSetting(Context context, ItemState setting) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", setting.getId());
        contentValues.put("update_gprs", (setting.getUpdateGprs()) ? 1 : 0);
        contentValues.put("update_notificatin", (setting.getUpdateNotification()) ? 1 : 0);
        contentValues.put("download_gprs", (setting.getDownloadGprs()) ? 1 : 0);
        contentValues.put("save_file_after_download", (setting.getSaveFileAfterDownload()) ? 1 : 0);
        contentValues.put("auto_setup_after_download", (setting.getAutoSetupAfterDownload()) ? 1 : 0);
        contentValues.put("autoCreateShortcutAfterDownload", (setting.getAutoCreateShortcutAfterDownload()) ? 1 : 0);
        contentValues.put("messageOfRecommend", setting.getRecommendMessage());

        database.update("setting", contentValues, "id =?",
                new String[]{Long.toString(setting.getId())});
    }

    /**
     * Builds the first record: download and update over GPRS, update notification and shortcut
     * creation are on, keeping the file and auto setup are off, and the message is empty. The id
     * is not set here, so it keeps the default held by a new ItemState.
     */
    public static void insertDefaultSetting(SQLiteDatabase db){
        ItemState setting = new ItemState();
        setting.setDownloadGprs(true);
        setting.setUpdateGprs(true);
        setting.setSaveFileAfterDownload(false);
        setting.setUpdateNotification(true);
        setting.setAutoSetupAfterDownload(false);
        setting.setAutoCreateShortcutAfterDownload(true);
        setting.setRecommendMessage("");
        SettingDao.insertSetting(db, setting);
    }
}
