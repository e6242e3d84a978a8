/*
 * Screen for writing a new note with an optional voice clip. onClick handles the record, stop,
 * play, replay and delete buttons by driving a MediaRecorder and a MediaPlayer and switching which
 * buttons are enabled. The stopped field is set to 0 before each InsertTimerThread starts and to 1
 * whenever recording or playback ends or fails, while recordStartDate marks when the current count
 * began; the thread is given this activity and timerHandler is an InsertTimeHandler. audioFile
 * holds the current clip, and the title bar's back and save buttons go to InsertCancelListener and
 * InsertSaveListener, which receive this activity and its package-visible fields.
 */
package com.qualazo.diary;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.secretdiary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteInsert extends Activity implements View.OnClickListener {

	EditText titleEdit;
	EditText contentEdit;
	private Button voicePlayButton;
	private Button voiceDeleteButton;
	private ImageButton startButton;
	private ImageButton stopButton;
	private ImageButton playButton;
	TextView statusText;
	private TextView voiceNameView;
	TextView timeText;
	
	private MediaPlayer mediaPlayer=null;
	private MediaRecorder mediaRecorder=null;
	
	private int recordedCount=0;
	/**
	 * Only used for mkdirs; the clip's own path is built from StorageUtils.getRecordDirPath().
	 */
	private  String recordDir = "/sdcard/recordmax/";
	private  String fileName = "";
	private Handler handler = new Handler();
	private boolean recording = false;
	private String pendingMessage = "";
	int stopped = 0;
	private int recordState=0,timerState=0;
	Date recordStartDate;
	Date recordEndDate;
	long minutes;
    long seconds;
    long days; 
    Handler timerHandler;
    long hours;
	/**
	 * Null until a recording starts and again after delete. The stop, play and replay branches
	 * skip their file work while it is null.
	 */
	File audioFile;//当前的正在操作的语音文件
	/**
	 * Holds 1 while a player started here is running. Both play buttons start playback at 0 and
	 * call stopPlay at 1.
	 */
	private int playing=0;
	NotesDatabase noteDao;
	
	private TitleView titleView;
	
	private View.OnClickListener defaultListener=new InsertBackListener(this);
	private View.OnClickListener backListener=new InsertCancelListener(this);
	private View.OnClickListener saveListener=new InsertSaveListener(this);

	/**
	 * Each branch may set status, which is shown after the switch. Any exception, including a
	 * prepare or stop failure, lands in the catch.
	 */
	public void onClick(View v) {
		try
		{
			int id=v.getId();
			String status="";
			switch(id)
			{
				case R.id.btnStart:
					// Returns before touching any state, so the status line is not updated.
					if(!StorageUtils.isExternalStorageMounted())//如果sd卡没有插上
					{
						Toast.makeText(NoteInsert.this,"SD不存在，不正常录音！！", Toast.LENGTH_LONG).show();
						return;
					}
					status="正在录音...";	
					this.statusText.setText("正在录音...");
					// MediaRecorder needs the source, then the output format, then the encoder,
					// and the output file before prepare; the steps below keep that order.
					mediaRecorder=new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					
					recordStartDate = Calendar.getInstance().getTime();
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH时mm分ss秒");
					// The name is the start time down to the second with Chinese unit marks, plus
					// .amr, so two recordings begun in the same second share one file.
					fileName = sdfDate.format(recordStartDate) + ".amr";
					stopped = 0;
					// The timer thread starts before prepare. If prepare or start throws, the
					// outer catch sets stopped back to 1.
					new InsertTimerThread(this).start();
					
					// If the storage check fails or file creation throws, audioFile keeps its
					// earlier value.
					try {
						if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
							File dir=new File(recordDir);
							audioFile=new File(StorageUtils.getRecordDirPath()+"/"+fileName);
							Log.i("audioFile", StorageUtils.getRecordDirPath()+"/"+fileName);
							if(!dir.exists()){
								dir.mkdirs();
							}
							// An existing file of that name is kept and handed to the recorder as
							// it is.
							if(!audioFile.exists()){
								audioFile.createNewFile();
							}
						}
					} catch(Exception e) {
						// 创建录音文件失败时忽略，继续录音
					}
					Log.i("audioFile", audioFile.getAbsolutePath());
					mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
					
					this.startButton.setImageResource(R.drawable.start2);
					this.stopButton.setImageResource(R.drawable.stop4);
					this.playButton.setImageResource(R.drawable.play2);
					// While recording, only the stop button is enabled.
					this.startButton.setEnabled(false);
					this.stopButton.setEnabled(true);
					this.playButton.setEnabled(false);	
					
					Date date1 = sdfDate.parse("2011-07-29 13时31分40秒");
					fileName = sdfDate.format(recordStartDate);
					Date date2 = sdfDate.parse("2011-11-24 13时31分40秒");
					
			        long l=date1.getTime()-date2.getTime();
			        long day=l/(24*60*60*1000);
			        long hour=(l/(60*60*1000)-day*24);
			        long min=((l/(60*1000))-day*24*60-hour*60);
			        long s=(l/1000-day*24*60*60-hour*60*60-min*60);
			        System.out.println(""+day+"天"+hour+"小时"+min+"分"+s+"秒");
			        
					break;
				// The buttons are reset and the replay and delete buttons shown even when no clip
				// exists.
				case R.id.btnStop:
					if(audioFile!=null)
					{
						stopped = 1;
						if(mediaRecorder!=null)
						{
							// MediaRecorder.stop throws if nothing was captured, for example right
							// after start; the outer catch then releases the recorder.
							mediaRecorder.stop();//停止录音  
							mediaRecorder.release();//释放资源  
							mediaRecorder=null;
						}
					}
					status="已经停止录音.";
					this.startButton.setImageResource(R.drawable.start1);
					this.stopButton.setImageResource(R.drawable.stop2);
					this.playButton.setImageResource(R.drawable.play1);
					this.startButton.setEnabled(true);
					this.stopButton.setEnabled(false);
					this.playButton.setEnabled(true);
					this.voicePlayButton.setVisibility(Button.VISIBLE);
					this.voiceDeleteButton.setVisibility(Button.VISIBLE);
					this.voiceNameView.setText("语音录好了！");
					break;
				// Acts as a toggle on playing. The first press ends any running recorder and plays
				// audioFile; a second press stops it through stopPlay.
				case R.id.btnPlay:
					if(audioFile!=null)
					{
						if(mediaRecorder!=null)
						{
							mediaRecorder.stop();//停止录音  
							mediaRecorder.release();//释放资源  
							mediaRecorder=null;
						}
													
						if(playing==0){
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(audioFile.getAbsolutePath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new InsertPlaybackCompletionListener(this));		
							status="正在播放录音...";
							playing=1;
							this.startButton.setImageResource(R.drawable.start2);
							this.stopButton.setImageResource(R.drawable.stop2);
							this.playButton.setImageResource(R.drawable.play4);
							stopped = 0;
							this.startButton.setEnabled(false);
							this.stopButton.setEnabled(false);
							this.playButton.setEnabled(true);
							// Resetting the start time makes the timer count playback from zero.
							recordStartDate = Calendar.getInstance().getTime();
							timeText.setText("00:00:00");
							new InsertTimerThread(this).start();
						}else{
							stopPlay();
							status="准备就绪";																					
							this.statusText.setText("准备就绪");
						}
	
					}
				break;
				// Same as the play button except for the completion listener.
				// RecordPlaybackListener leaves playing at 1, so after a clip ends the next tap
				// here runs stopPlay instead of replaying.
				case R.id.btn_voiceplay:
					if(audioFile!=null)
					{
						if(mediaRecorder!=null)
						{
							mediaRecorder.stop();//停止录音  
							mediaRecorder.release();//释放资源  
							mediaRecorder=null;
						}
													
						if(playing==0){
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(audioFile.getAbsolutePath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new RecordPlaybackListener(this));		
							status="正在播放录音...";
							playing=1;
							this.startButton.setImageResource(R.drawable.start2);
							this.stopButton.setImageResource(R.drawable.stop2);
							this.playButton.setImageResource(R.drawable.play4);
							stopped = 0;
							this.startButton.setEnabled(false);
							this.stopButton.setEnabled(false);
							this.playButton.setEnabled(true);
							
							recordStartDate = Calendar.getInstance().getTime();
							timeText.setText("00:00:00");
							new InsertTimerThread(this).start();
							
						}else{
							stopPlay();
							status="准备就绪";																					
							this.statusText.setText("准备就绪");
						}
					
					}
				break;
				case R.id.btn_voicedelete:
					// Stopping playback first releases the player before its file is deleted.
					stopPlay();
					if(audioFile!=null)
					{
						audioFile.delete();
						audioFile=null;
					}
					this.voicePlayButton.setVisibility(Button.GONE);
					this.voiceDeleteButton.setVisibility(Button.GONE);
					this.voiceNameView.setText("");
				break;			
			}
			if(!status.equals(""))
			{
				
					this.statusText.setText(status);
			
			}
		}catch(Exception ex){
			// A recorder that failed to prepare or start is released and its timer ended.
			if(mediaRecorder!=null)
			{
				mediaRecorder.release();
				mediaRecorder=null;
				stopped = 1;
			}
			this.setTitle(ex.getMessage());
		}
	}
	
	/**
	 * Stops and releases the player, ends the timer thread and resets the buttons.
	 */
	final void stopPlay() {
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		this.startButton.setImageResource(R.drawable.start1);
		this.stopButton.setImageResource(R.drawable.stop2);
		this.playButton.setImageResource(R.drawable.play2);
		// Afterwards only the start button is enabled, matching the state onCreate sets up.
		playing=0;
		stopped = 1;
		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.playButton.setEnabled(false);
		timeText.setText("00:00:00");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteinsert);
		
		titleEdit=(EditText)findViewById(R.id.edit_ins_title);
		contentEdit=(EditText)findViewById(R.id.edit_ins_content);
		voicePlayButton=(Button)findViewById(R.id.btn_voiceplay);		
		voiceDeleteButton=(Button)findViewById(R.id.btn_voicedelete);
		// The replay and delete buttons stay hidden until a recording is stopped.
		voicePlayButton.setVisibility(View.GONE);
		voiceDeleteButton.setVisibility(View.GONE);
		
		startButton=(ImageButton)findViewById(R.id.btnStart);
		stopButton=(ImageButton)findViewById(R.id.btnStop);
		playButton=(ImageButton)findViewById(R.id.btnPlay);
		voiceNameView=(TextView)findViewById(R.id.voicerecordname);
		timeText=(TextView)findViewById(R.id.timeshow);
		statusText=(TextView)findViewById(R.id.status);
		titleView=(TitleView)findViewById(R.id.titleview);
		
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		voicePlayButton.setOnClickListener(this);
		voiceDeleteButton.setOnClickListener(this);
		stopButton.setEnabled(false);
		playButton.setEnabled(false);
		
		titleView.setLeftButton("返回", backListener);
		titleView.setRightButton("保存", saveListener);
		titleView.setTitleText("添加新纪录");
		
		// Timer threads only start from clicks, so this handler exists before any of them sends a
		// message.
		timerHandler=new InsertTimeHandler(this);
		
	}

	@Override
	protected void onDestroy() {
		// stopPlay checks for a null player, so it can run even when nothing was played.
		stopPlay();
		super.onDestroy();
	}

}
