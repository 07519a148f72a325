/*
 * Stores title and keyword pairs in the SQLite table tab. saveKeywords replaces the table's rows
 * with the given TitledPair list, and loadKeywords reads them back in insertion order.
 * getUpgradeScripts supplies the create statement for databases older than version 3.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.pridarex.model.TitledPair;

import java.util.ArrayList;
import java.util.List;

public class KeywordTable {

	private static final String[] columns = new String[] { "id", "title", "keyword" };
	
	
	
	public KeywordTable() {
		super();
	}

	public static List getUpgradeScripts(int oldVersion) {
		List scripts = new ArrayList();
		// Databases already at version 3 or above get an empty list, and IF NOT EXISTS lets the
		// script run on a database that already has the table.
		if (oldVersion < 3) {
			scripts.add("create table  IF NOT EXISTS tab ("
					+ "  id integer primary key autoincrement, "
					+ "title  text,"
					+ "keyword  text"
			
					+ ");");
		}
		
		return scripts;
	}

	public static void clearKeywords(Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);
			// Failures are only printed, so callers cannot tell whether the table was emptied.
			db.execSQL("delete from tab");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveKeywords(Context context, ArrayList list) {
		// Clears first, so earlier rows are dropped before the new list is inserted. Each
		// TitledPair's subtitle goes into the keyword column.
		clearKeywords(context);
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		for (Object object : list) {
			ContentValues values = new ContentValues();
			TitledPair keyword = (TitledPair)object;
			values.put("title", keyword.getTitle());
			values.put("keyword", keyword.getSubtitle());
			db.insert("tab", null, values);
		}
		

	}
	
	
	public static ArrayList loadKeywords(Context context) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);

		ArrayList keywords = new ArrayList();
		// Ordering by the autoincrement id returns rows in the order saveKeywords inserted them.
		Cursor cursor = db.query("tab", columns, null, null, null, null, "id asc ");
		try {
			while (cursor.moveToNext()) {
				TitledPair keyword = new TitledPair();
				keyword.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				keyword.setSubtitle(cursor.getString(cursor.getColumnIndex("keyword")));
				keywords.add(keyword);
			}
		} catch (Exception e) {
			// On a read error, the list read so far is returned.
			e.printStackTrace();
			Log.e("Error in", "getListOfErrorInDownload");
		}
		cursor.close();
		return keywords;
	}

	

	
}
