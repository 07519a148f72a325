/*
 * Stores package names in the deleted_app table, using the shared handle from
 * DatabaseHelper.getDatabase. Callers can add a name, remove a name, clear the table or read all
 * names back in insertion order. The class also supplies the create statement for databases
 * upgraded from versions below 7.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeletedAppStore {
    private static final String TABLE_DELETED_APP = "deleted_app";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PACKAGE_NAME = "package_name";

    private static final String[] columns = {
            COLUMN_ID,
            COLUMN_PACKAGE_NAME
    };

    /**
     * version is the old database version: from 6 the list holds one create statement, from 7 or
     * higher it is empty; IF NOT EXISTS makes running it again harmless.
     */
    public static List getUpgradeStatements(int version) {

        List statements = new ArrayList();

        // The deleted_app table was introduced in database version 7.
        if (version < 7) {
            statements.add("create table  IF NOT EXISTS "
                    + TABLE_DELETED_APP + " (  "
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_PACKAGE_NAME + "  text"
                    + ");");
        }

        return statements;
    }


    /**
     * package_name is not unique, so adding the same name twice stores two rows.
     */
    public static void addPackage(Context context, String packageName) {
        SQLiteDatabase writableDatabase = DatabaseHelper.getDatabase(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PACKAGE_NAME, packageName);
        writableDatabase.insert(TABLE_DELETED_APP, null, contentValues);

    }

    /**
     * Deletes every row; an exception is only logged, so the caller cannot tell the delete failed.
     */
    public static void clearPackages(Context context) {
        try {
            SQLiteDatabase writableDatabase = DatabaseHelper.getDatabase(context);
            writableDatabase.execSQL("delete from " + TABLE_DELETED_APP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every row with that name, including duplicates.
     */
    public static void removePackage(Context context, String packageName) {
        try {
            SQLiteDatabase writableDatabase = DatabaseHelper.getDatabase(context);
            writableDatabase.delete(TABLE_DELETED_APP, COLUMN_PACKAGE_NAME + " =?", new String[]{packageName});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Returns null if reading the rows fails.
    public static ArrayList getPackageNames(Context context) {
        SQLiteDatabase writableDatabase = DatabaseHelper.getDatabase(context);
        ArrayList<String> result = null;
        result = new ArrayList<String>();
        // The query runs outside the try, so a failure here propagates instead of returning null;
        // ascending id returns names in insertion order, duplicates included, and an empty table
        // gives an empty list.
        Cursor cursor = writableDatabase.query(TABLE_DELETED_APP, columns, null, null, null, null, "id asc ");
        try {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                result.add(packageName);
            }
        } catch (Exception ex) {
            result = null;
            ex.printStackTrace();
            Log.e("Error in", "getListOfPackages");
        }
        // Closed after the catch, so the cursor is released whether reading succeeded or failed.
        cursor.close();
        return result;
    }


}
