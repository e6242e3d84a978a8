/*
 * Wraps the notes table of notes.db for the screens. The constructor opens a writable database
 * through its helper, and every query, insert, update and delete method works on that one
 * connection until close releases it. Queries return cursors over the title, _id, content, created
 * and voice columns, and the caller owns each cursor. Rows are selected by numeric _id written
 * into the where clause.
 */
package com.qualazo.diary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class NotesDatabase {

	/**
	 * Column order of every returned cursor: title is index 0, _id 1, content 2, created 3, voice
	 * 4.
	 */
	private static String[] columns = { "title", "_id", "content",
			"created","voice"};

	private Context context;
	private NotesDbHelper helper;
	private SQLiteDatabase database;

	public NotesDatabase(Context context) {
		this.context = context;
		helper = new NotesDbHelper(this, context);
		// Opening here makes the helper's create or upgrade callbacks run when the wrapper is
		// built, not on the first query.
		database = helper.getWritableDatabase();	
	}
	/**
	 * 查询所有纪录
	 * @return Cursor游标
	 */
	public final Cursor queryAll(){
		// No filter or ordering is given, so rows come back in whatever order SQLite returns them.
		return database.query("notes", columns,
				null, null, null, null, null);
	}
	/**
	 * 根据id删除记录
	 * @param id
	 */
	public final void deleteById(int id){
		// The int id is joined into the clause, so id 7 gives _id=7; if no row matches, nothing is
		// deleted.
		database.delete("notes", 
				"_id=" + id, null);
	}
	/**
	 * 更新记录
	 * @param rid
	 * @param notes_title
	 * @param content_data
	 */
	public final void updateById(int rid,String notes_title,String content_data,String audioPath){
		ContentValues values = new ContentValues();
		// Setting _id to its own value leaves the key unchanged while the other columns are
		// updated; created is not touched.
		values.put("_id", rid);// 数据库自动增加为主键的字段不能重复
		values.put("title", notes_title);
		values.put("content", content_data);
		values.put("voice", audioPath);
		database.update("notes",values,
				"_id=" + rid, null);  	
	}
	/**
	 * 插入一条新的记录
	 * @param notes_title
	 * @param content_data
	 */
	public final void insert(String notes_title,String content_data,String audioPath){
		// 插入记录
		ContentValues values = new ContentValues();
		values.put("title", notes_title);
		values.put("content", content_data);
		values.put("voice", audioPath);
		// Creation time is stored in epoch milliseconds; _id is left for SQLite to assign.
		values.put("created", System.currentTimeMillis());
		database.insert("notes", null, values);
	}
	/**
	 * 根据id查询指定记录
	 * @param rid
	 * @return Cursor游标
	 */
	public final Cursor queryById(int rid){	
		// The cursor holds at most one row, or none when the id does not exist.
		return database.query("notes", columns,
				"_id=" + rid, null, null, null, null);
	}
	/**
	 * 删除库里所有数据
	 */
	public final void deleteAll(){
		// Empties the table but keeps it.
		database.execSQL("delete from notes"); 
	}

	/** Closes the database that the constructor opened. */
	public final void close() {
		helper.close();
	}
}
