/*
 * Persists a RegionRecord in the SQLite table user_account. insertAccount and updateAccount both
 * replace null fields with empty strings first and then write the same column mapping. loadAccount
 * reads the first row back, and deleteAccount removes a row by id. getUpgradeScripts adds the tel
 * column for databases older than version 4.
 */
package ir.pridarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.pridarex.model.RegionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps RegionRecord fields to the user_account columns of the same name, except email to
 * user_name, mobile to tel and label to token. The id is the row id.
 */
public class UserAccountTable {

	private static final String[] columns = new String[] { "id", "name", "user_name", "tel", "password", "token" };
	
	public UserAccountTable() {
		super();
	}

	public static List getUpgradeScripts(int oldVersion) {
		List scripts = new ArrayList();
		if (oldVersion < 4) {
			// The try only guards adding the string to the list, and the ALTER statement is not
			// executed here.
			try {
				scripts.add("ALTER TABLE user_account ADD COLUMN tel text  DEFAULT '';");
			} catch (Exception e) {

			}
		}
		return scripts;
	}

	public static void deleteAccount(Context context, long id) {
		try {
			
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);
			// Deletes the row with the given id. Errors are printed, not thrown.
			db.delete("user_account", "id =?", new String[] { Long.toString(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Mutates the passed record in place and returns that same object, so its name, email, mobile,
	 * password and label are non-null afterwards.
	 */
	private static RegionRecord fillEmptyFields(RegionRecord account) {
		try {
			if( account.getName() == null){
				account.setName("");
			}
			if( account.getEmail() == null){
				account.setEmail("");
			}
			if( account.getMobile() == null){
				account.setMobile("");
			}
			if( account.getPassword() == null){
				account.setPassword("");
			}
			if( account.getLabel() == null){
				account.setLabel("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;	}
	
	public static long insertAccount(Context context, RegionRecord account) {
		account = fillEmptyFields(account);
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		ContentValues values = new ContentValues();
		// The record's id is written into the id column rather than left for the database to
		// choose.
		values.put("id", account.getId());
		values.put("name", account.getName());
		values.put("user_name", account.getEmail());
		values.put("tel", account.getMobile());
		// The password column is always written as an empty string, whatever the record holds.
		values.put("password", "");
		values.put("token", String.valueOf(account.getLabel()));
		

		// Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
		long id = db.insert("user_account", null, values);
		return id;
	}

	public static void updateAccount(Context context, RegionRecord account) {
		account = fillEmptyFields(account);
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		ContentValues values = new ContentValues();
		values.put("id", account.getId());
		values.put("name", account.getName());
		values.put("user_name", account.getEmail());
		values.put("tel", account.getMobile());
		values.put("password", "");
		values.put("token", String.valueOf(account.getLabel()));

		// Only the row whose id equals the account's id is changed, and if none matches, nothing
		// is written.
		db.update("user_account", values, "id =?", new String[] { Long.toString(account.getId()) });
	}

	
	
	/**
	 * Reads only the first row the query returns. The password field is filled from the password
	 * column. Returns null if reading fails, for example when the table has no rows.
	 */
	public static RegionRecord loadAccount(Context context) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		RegionRecord account = new RegionRecord();
		RegionRecord result = null;
		Cursor cursor = db.query("user_account", columns, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			account.setId(cursor.getLong(cursor.getColumnIndex("id")));
			account.setName(cursor.getString(cursor.getColumnIndex("name")));
			account.setEmail(cursor.getString(cursor.getColumnIndex("user_name")));
			account.setMobile(cursor.getString(cursor.getColumnIndex("tel")));
			account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			account.setLabel(cursor.getString(cursor.getColumnIndex("token")));
			cursor.close();
			// Null column values come back as empty strings.
			result = fillEmptyFields(account);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error in", "getAccount");
		}
		return result;
	}

	

	
}
