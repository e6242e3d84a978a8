package com.qualazo.diary;

import android.media.MediaPlayer;
import android.widget.Toast;

final class RecordPlaybackListener implements
		MediaPlayer.OnCompletionListener {
	private NoteInsert nl;
	RecordPlaybackListener(NoteInsert nl)
	{
		this.nl = nl;
	}
	
	public final void onCompletion(MediaPlayer mp) {
		nl.stopped = 1;
		Toast.makeText(nl,"录音播放完毕.", Toast.LENGTH_LONG).show();
		nl.statusText.setText("准备就绪");
		
	}

}
