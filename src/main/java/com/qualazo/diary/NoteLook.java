/*
 * Viewer for one saved note that can play the note's recording; the note is chosen by the int
 * extra "id", which is 0 when absent. onCreate reads columns 0, 2, 3 and 4 of the
 * NotesDatabase.queryById row as title, content, creation time in milliseconds and audio path,
 * then closes the cursor. Tapping the play button toggles a MediaPlayer, and while it plays a
 * NoteLookTimer polls stopped and sends ticks to timerHandler, a LookTimeHandler. The title bar's
 * buttons go to LookCloseListener and LookSaveListener.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.secretdiary.R;

import java.util.Calendar;
import java.util.Date;

public class NoteLook extends Activity implements View.OnClickListener{
	
	private TextView createdTimeView;
	EditText titleEdit;
	EditText contentEdit;
	private Button playButton;
	TextView statusView;
	private TitleView titleView;
	TextView timeView;
	String audioPath="";
	NotesDatabase noteDao;
	private Cursor noteCursor;
	private Date createdDate;
	Date startDate;
	long minutes;
    long seconds;
    long days; 
    Date nowDate;
    Handler timerHandler;
    long hours;
	
    private MediaPlayer mediaPlayer=null;

    int noteId;
	int stopped = 0;
	
	private View.OnClickListener backListener=new LookCloseListener(this);
	private View.OnClickListener saveListener=new LookSaveListener(this);

	public void onClick(View v) {
		try
		{
			int id=v.getId();
			String status="";
			switch(id)
			{
				case R.id.btnStart:
					
					break;
				case R.id.btnStop:
					
					break;
				case R.id.btn_voiceplay:
					// A null or empty path shows a toast and returns before the status line
					// changes.
					if(audioPath!=null&&!audioPath.equals("")&&audioPath!="")
					{
						// A null player starts playback; otherwise this tap stops and releases the
						// player through stopPlay.
						if(mediaPlayer==null)
						{
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(audioPath);
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new LookPlaybackCompletionListener(this));		
							status="正在播放录音...";
							stopped = 0;
							// stopped goes to 0 before the timer starts, since NoteLookTimer exits
							// as soon as it reads 1. startDate is the zero point for the elapsed
							// time.
							startDate = Calendar.getInstance().getTime();
							timeView.setText("00:00:00");
							new NoteLookTimer(this).start();
						}else{
							stopPlay();
							this.statusView.setText("准备就绪");
							status="准备就绪";
						}
					}else{
						
						Toast.makeText(this, "录音文件为空", Toast.LENGTH_LONG).show();
						return;
					}
	
					break;		
			}
			if(!status.equals(""))
			{
				
					this.statusView.setText(status);
			
			}
		}catch(Exception ex){
			// A player that failed to prepare or start is released, so the next tap starts anew.
			if (mediaPlayer!=null) {
				mediaPlayer.release();
				mediaPlayer=null;
			}
			this.setTitle(ex.getMessage());
		}
	}
	
	/**
	 * Stops and releases the player and ends the timer thread.
	 */
	final void stopPlay() {
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		// NoteLookTimer sees this within one of its 100 ms sleeps and stops sending ticks.
		stopped = 1;
		timeView.setText("00:00:00");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteupdate);
		
		titleEdit=(EditText)findViewById(R.id.noteupdate_head);
		contentEdit=(EditText)findViewById(R.id.noteupdate_content);
		createdTimeView=(TextView)findViewById(R.id.txt_noteupdate_createdtime);
		titleView=(TitleView)findViewById(R.id.titleview);
		playButton=(Button)findViewById(R.id.btn_voiceplay);
		timeView=(TextView)findViewById(R.id.timeshow);
		statusView=(TextView)findViewById(R.id.status);

		titleView.setLeftButton("返回", backListener);
		titleView.setRightButton("保存", saveListener);
		titleView.setTitleText("浏览纪录");
		
		playButton.setOnClickListener(this);
		
		Intent intent=getIntent();
		noteId=intent.getIntExtra("id", 0);
		Log.d("NOTELOOK", ""+noteId);
		
		noteDao=new NotesDatabase(this);
		noteCursor=noteDao.queryById(noteId);
		// Assumes the id matches a row; with no row, the getString calls below throw.
		noteCursor.moveToFirst();//将查询的游标移到第一条记录
        titleEdit.setText(noteCursor.getString(0));
        contentEdit.setText(noteCursor.getString(2));
        audioPath=noteCursor.getString(4);
        
        // Read before close, because the cursor cannot be used afterwards.
        long createdLong=noteCursor.getLong(3);
        noteCursor.close();
        Log.d("CREATEDTIME", ""+createdLong);
        createdDate=new Date(createdLong);
        
        createdTimeView.setText(R.string.txt_createdTime);
        // The date text is appended after the label resource set just above.
        createdTimeView.append(createdDate.toLocaleString());
        timerHandler=new LookTimeHandler(this);
	}

	@Override
	protected void onDestroy() {
		// stopPlay checks for a null player, so it runs even if nothing was played.
		stopPlay();
		noteDao.close();
		super.onDestroy();
	}
	
}
