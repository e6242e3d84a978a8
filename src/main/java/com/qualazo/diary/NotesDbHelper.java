/*
 * Open helper the notes wrapper uses for notes.db at schema version 1; it creates no tables
 * itself, and on a version upgrade it executes a drop-table statement.
 */
package com.qualazo.diary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotesDbHelper extends SQLiteOpenHelper{

	private NotesDatabase manager;

	public NotesDbHelper(NotesDatabase manager, Context context) {
		// It uses the same file name and version as the other open helper, so both reach one
		// database, and whichever opens it first while the file is new runs its onCreate.
		super(context, "notes.db", null, 1);
		this.manager = manager;
	}
	@Override
	public final void onCreate(SQLiteDatabase db) {
	}
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists" + "notes");
	}
}
