package com.qualazo.diary;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The single account of the diary, kept in table logininf of notes.db.
 */
public final class AccountDao {

	Activity activity;
	private SQLiteDatabase database;

	public AccountDao(Activity activity) {
		this.activity = activity;
		// Opening notes.db here creates it on the first launch, and that opens Regist.
		database = new NotesDbOpenHelper(this, activity).getWritableDatabase();
		database.execSQL("create table if not exists logininf (name text not null,password text not null)");
	}

	public final String getName() {
		return readColumn("name");
	}

	public final String getPassword() {
		return readColumn("password");
	}

	/**
	 * The stored value of the column, or "" while no account is saved.
	 */
	private String readColumn(String column) {
		Cursor cursor = database.query("logininf", new String[] { column }, null, null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public final void saveAccount(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		database.delete("logininf", null, null);
		database.insert("logininf", null, values);
	}

	/**
	 * @return the rows changed: 0 when oldPassword is not the stored one
	 */
	public final int updatePassword(String oldPassword, String newPassword) {
		ContentValues values = new ContentValues();
		values.put("password", newPassword);
		return database.update("logininf", values, "password=?", new String[] { oldPassword });
	}
}
