/*
 * Home list of notes: loadNotes turns each NotesDatabase.queryAll row into a map for
 * NoteListAdapter. refreshNotes, called from every onResume, rebuilds the list and makes a new
 * adapter. Row taps go to NoteItemClickListener and the title bar's add button to
 * NoteMainAddListener. The options menu opens clear-all and exit dialogs whose buttons are handled
 * by listener classes given this activity.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualazo.secretdiary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteMain extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	private Cursor noteCursor;
	private TitleView titleView;
	
	NoteListAdapter adapter;
	List notes;

	NotesDatabase noteDao;
	
	private View.OnClickListener addListener=new NoteMainAddListener(this);
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}
	
	/**
	 * Each call replaces noteCursor and hands it to startManagingCursor, which ties it to the
	 * activity lifecycle. Columns map as 0 title, 1 id, 2 content and 3 creation time; the time is
	 * stored both as a long under "createtime" and as a string under "lastread". The SQLException
	 * is rethrown unchanged.
	 */
	private List loadNotes()
	{
		List list=new ArrayList();
		try{
			noteCursor=noteDao.queryAll();
			Log.d("FILLDATA", ""+noteCursor);
	        startManagingCursor(noteCursor);
	        noteCursor.moveToFirst();//将查询的游标移到第一条记录
	        while(noteCursor.isAfterLast()==false){
	        	String title=noteCursor.getString(0);
	        	String created=noteCursor.getString(3);
	        	HashMap map=new HashMap();
	        	map.put("ItemTitle", title);
	        	map.put("ItemContent",noteCursor.getString(2));
	        	map.put("createtime", noteCursor.getLong(3));
	        	map.put("id", noteCursor.getInt(1));
	        	map.put("lastread", created);
	        	list.add(map);
	        	noteCursor.moveToNext();
	        }
			return list;
		}catch(SQLException e){
			throw e;
		}
	}
	
	public final void refreshNotes(){		
		
		// notes must be non-null here; onCreate sets it before onResume runs.
		notes.clear();
		notes=loadNotes();
		if(notes==null) System.out.println("mData==null");
        startManagingCursor(noteCursor);
        adapter=new NoteListAdapter(this,this,notes);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        noteDao=new NotesDatabase(this);
        
        listView=(ListView)findViewById(R.id.listview);
        
        // onResume always follows onCreate, so the list is loaded twice on first start.
        notes=loadNotes();
		if(notes==null) System.out.println("mData==null");
        adapter = new NoteListAdapter(this,this,notes);
		listView.setAdapter(adapter);
		// A transparent cache hint lets the background drawable show while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setBackgroundResource(R.drawable.background);
		
		titleView=(TitleView)findViewById(R.id.titleview);
		titleView.setRightButton("添加", addListener);
		titleView.setTitleText("记录列表");
		titleView.hideLeftButton();
		
		listView.setOnItemClickListener(new NoteItemClickListener(this));
    }
    
    /**
     * Item ids 1 and 2 must match the cases in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu)
	{	
		super.onCreateOptionsMenu(menu);
	    
	    menu.add(0,1,0,R.string.clear).setIcon(R.drawable.delete);
	    menu.add(0,2,0,R.string.exit).setIcon(R.drawable.close);
	      
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Other ids do nothing here beyond the superclass call.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case 1:
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setTitle(R.string.are_you_sure);
				b.setMessage(R.string.msg_makesure_clear);
				b.setPositiveButton(R.string.sure, new NoteMainDeleteAllListener(this));
				b.setNegativeButton(R.string.cancle, new NoteMainDialogListener(this));
				b.show();	
				break;
			case 2:
				new AlertDialog.Builder(this).setIcon(R.drawable.help).setTitle(R.string.hint).setMessage(R.string.exitMsg).setPositiveButton(
						R.string.strOk, new ExitConfirmListener(this)).setNeutralButton(R.string.strCancel, new NoteMainCancelListener(this)).create().show();
				break;
			}
		return super.onOptionsItemSelected(item);
	}

	protected void onResume(){
		super.onResume();
		
		this.refreshNotes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		noteDao.close();
	}
}
