/*
 * Keeps one shared writable SQLite database for the app, opened lazily through a single helper,
 * and defines its schema. The first open of a new file runs onCreate, which creates seven tables
 * and seeds the setting table through SettingDao. When an existing file is older than
 * DATABASE_VERSION, onUpgrade asks four table classes (SettingDao, KeywordTable, UserAccountTable,
 * DeletedAppStore), in that order, for statements based on the old version and runs each one.
 */
package ir.pridarex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Single helper, built on the first getDatabase call and reused afterwards.
     */
    private static DatabaseHelper instance;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * the version checks in the table classes must agree with it, such as DeletedAppStore's check
     * for versions below 7.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Cached handle returned by every later call, so the context passed to later calls is ignored.
     */
    private static SQLiteDatabase writableDb;

    public static SQLiteDatabase getDatabase(Context context) {

        if (writableDb == null) {

            if (instance == null) {

                instance = new DatabaseHelper(context);
            }
            // Opening here is what triggers onCreate or onUpgrade; if it throws, writableDb stays
            // null and the next call tries again.
            writableDb = instance.getWritableDatabase();


        }
        return writableDb;
    }

    private DatabaseHelper(Context context) {
        // A null cursor factory means SQLite's default cursors are used.
        super(context, "gig.db", null, DATABASE_VERSION);


    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createUserAccountTable = "create table  IF NOT EXISTS user_account (  id integer NOT NULL, name text, user_name text, tel text, password  text,token  text, PRIMARY KEY (id)   );";
        database.execSQL(createUserAccountTable);

        String createDownloadIdTable = "create table  IF NOT EXISTS download_id (  id integer primary key autoincrement, download_id integer );";
        database.execSQL(createDownloadIdTable);

        String createDownloadManagerTable = "create table  IF NOT EXISTS download_manager (  id integer primary key autoincrement, user_id integer, app_id  integer,package_name  text,app_url  text,app_icon  text,title  text,size  text,app_version  integer,temp_destination_path  text,destination_path  text,notification_id  integer ,status  integer,counter  integer,date  text);";
        database.execSQL(createDownloadManagerTable);
        database.execSQL("create table  IF NOT EXISTS setting (  id integer NOT NULL, update_gprs bit, update_notificatin bit, download_gprs  bit,save_file_after_download  bit,auto_setup_after_download  bit,autoCreateShortcutAfterDownload  bit,messageOfRecommend  text, PRIMARY KEY (id)   );");
        // This takes the database argument because the cached handle is not yet set while onCreate
        // runs, and opening through getDatabase here would re-enter the helper; the setting table
        // must already exist.
        SettingDao.insertDefaultSetting(database);

        String createShowNotificationTable = "create table  IF NOT EXISTS show_notification (  app_id integer,  PRIMARY KEY (app_id)   );";

        database.execSQL(createShowNotificationTable);


        String createKeywordTable = "create table  IF NOT EXISTS tab (  id integer primary key autoincrement, title  text,keyword  text);";
        database.execSQL(createKeywordTable);


        // Same columns as DeletedAppStore's version-7 upgrade script, so new installs and upgraded
        // ones end up with the same table.
        String createDeletedAppTable = "create table  IF NOT EXISTS deleted_app (  id integer primary key autoincrement, package_name  text);";
        database.execSQL(createDeletedAppTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every table picks its scripts from the old version alone.
        if (oldVersion < newVersion) {
            // Each table supplies the statements that bring it up from the old version;
            // a failing statement is logged and the rest still run.

            for (String script : (List<String>) SettingDao.getUpgradeSql(oldVersion)) {
                try {
                    database.execSQL(script);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            for (String script : (List<String>) KeywordTable.getUpgradeScripts(oldVersion)) {
                try {
                    database.execSQL(script);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            for (String script : (List<String>) UserAccountTable.getUpgradeScripts(oldVersion)) {
                try {
                    database.execSQL(script);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // For example, upgrading from 6 to 7 gets the deleted_app create statement here, while
            // upgrading from 7 gets none.
            for (String script : (List<String>) DeletedAppStore.getUpgradeStatements(oldVersion)) {
                try {
                    database.execSQL(script);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
