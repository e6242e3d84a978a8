/*
 * Open helper for notes.db used with the account manager. When the database file is first created,
 * it starts the registration screen from the manager's activity, creates the notes table and
 * inserts one sample note. On a version upgrade it drops the logininf table and repeats that
 * setup.
 */
package com.qualazo.diary;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotesDbOpenHelper extends SQLiteOpenHelper{

	private AccountDao manager;
	
	public NotesDbOpenHelper(AccountDao manager, Context context) {
		super(context, "notes.db", null, 1);
		this.manager = manager;
	}
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Registration is launched only for a new database or an upgrade, not on ordinary opens.
		Intent intent = new Intent();
		intent.setClass(manager.activity, Regist.class);
		manager.activity.startActivity(intent);
		
		// Title, content and voice are not null, so inserts must pass strings, with an empty voice
		// for notes without audio; SQLite assigns _id as the INTEGER PRIMARY KEY.
		db.execSQL("create table notes (_id INTEGER PRIMARY KEY,title text not null,"
				+ "content text not null,voice text not null,created integer)");
		
		// A seed note keeps the list from being empty on first launch; created holds epoch
		// milliseconds like normal inserts.
		ContentValues values  =  new  ContentValues();  
		values.put("title", "点击菜单操作（Press Menu to Operate）");
		values.put("content", "My QQ:100000001 通过菜单可实现增删改日记（You can insert,delete,update you notes.Press Menu to Operate）");
		values.put("voice", "");
		values.put("created", System.currentTimeMillis());
		db.insert("notes", null, values);
	}
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping logininf and then calling onCreate starts registration again and inserts the
		// sample note again.
		db.execSQL("drop table if exists logininf");
		onCreate(db);
	}
}
