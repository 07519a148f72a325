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
 * Reads and writes the setting table through ItemState, with fields mapped as timestamp=id,
 * enabled=update_gprs, visible=update_notificatin, locked=download_gprs,
 * pinned=save_file_after_download, archived=auto_setup_after_download,
 * deleted=autoCreateShortcutAfterDownload, title=messageOfRecommend.
 */
public class SettingDao {

    private static final String[] settingColumns = {"id", "update_gprs", "update_notificatin",
            "download_gprs", "save_file_after_download", "auto_setup_after_download",
            "autoCreateShortcutAfterDownload","messageOfRecommend"};


    public static long insertSetting(SQLiteDatabase database, ItemState setting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", setting.getTimestamp());
        // Booleans are stored as 1 or 0.
        contentValues.put("update_gprs", (setting.getEnabled()) ? 1 : 0);
        contentValues.put("update_notificatin", (setting.getVisible()) ? 1 : 0);
        contentValues.put("download_gprs", (setting.getLocked()) ? 1 : 0);
        contentValues.put("save_file_after_download", (setting.getPinned()) ? 1 : 0);
        contentValues.put("auto_setup_after_download", (setting.getArchived()) ? 1 : 0);
        contentValues.put("autoCreateShortcutAfterDownload", (setting.getDeleted()) ? 1 : 0);
        contentValues.put("messageOfRecommend", setting.getTitle());

        return database.insert("setting", null, contentValues);
    }

    /**
     * Reads the first row only. Returns null when the table is empty or reading fails.
     */
    public static ItemState getSetting(Context context) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ItemState setting = new ItemState();

        Cursor cursor = database.query("setting", settingColumns, null, null, null, null, null);


        try {
            cursor.moveToFirst();
            setting.setTimestamp(cursor.getLong(cursor.getColumnIndex("id")));
            // Only a stored 1 reads as true; any other value reads as false.
            setting.setEnabled(cursor.getInt(cursor.getColumnIndex("update_gprs")) == 1);
            setting.setVisible(cursor.getInt(cursor.getColumnIndex("update_notificatin")) == 1);
            setting.setLocked(cursor.getInt(cursor.getColumnIndex("download_gprs")) == 1);
            setting.setPinned(cursor.getInt(cursor.getColumnIndex("save_file_after_download")) == 1);
            setting.setArchived(cursor.getInt(cursor.getColumnIndex("auto_setup_after_download")) == 1);
            setting.setDeleted(cursor.getInt(cursor.getColumnIndex("autoCreateShortcutAfterDownload")) == 1);
            setting.setTitle(cursor.getString(cursor.getColumnIndex("messageOfRecommend")));
            // A null messageOfRecommend is turned into "", so callers never receive a null title.
            if(setting.getTitle() == null){
                setting.setTitle("");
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
     * Statements accumulate in version order. Old version 1 gets both columns added, versions 2 to
     * 5 get only messageOfRecommend, and version 6 or later gets none.
     */
    public static List getUpgradeSql(int oldVersion) {
        final List sqlStatements = new ArrayList();
        if (oldVersion < 2) {
            // DEFAULT 1 gives existing rows the same shortcut value that insertDefaultSetting
            // writes.
            sqlStatements.add( "ALTER TABLE setting ADD COLUMN autoCreateShortcutAfterDownload bit DEFAULT 1;");
        }
        if (oldVersion < 6) {
            sqlStatements.add( "ALTER TABLE setting ADD COLUMN messageOfRecommend Text DEFAULT '';");
        }

        return sqlStatements;
    }

    /**
     * Updates the row whose id equals getTimestamp(). Nothing changes if that differs from the
     * stored id.
     */
    public static void updateSetting(Context context, ItemState setting) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", setting.getTimestamp());
        contentValues.put("update_gprs", (setting.getEnabled()) ? 1 : 0);
        contentValues.put("update_notificatin", (setting.getVisible()) ? 1 : 0);
        contentValues.put("download_gprs", (setting.getLocked()) ? 1 : 0);
        contentValues.put("save_file_after_download", (setting.getPinned()) ? 1 : 0);
        contentValues.put("auto_setup_after_download", (setting.getArchived()) ? 1 : 0);
        contentValues.put("autoCreateShortcutAfterDownload", (setting.getDeleted()) ? 1 : 0);
        contentValues.put("messageOfRecommend", setting.getTitle());

        database.update("setting", contentValues, "id =?",
                new String[]{Long.toString(setting.getTimestamp())});
    }

    /**
     * Writes a first setting row through the given handle. The timestamp is not set here, and it
     * becomes the row id.
     */
    public static void insertDefaultSetting(SQLiteDatabase db){
        ItemState setting = new ItemState();
        setting.setLocked(true);
        setting.setEnabled(true);
        setting.setPinned(false);
        setting.setVisible(true);
        setting.setArchived(false);
        setting.setDeleted(true);
        setting.setTitle("");
        SettingDao.insertSetting(db, setting);
    }
}
