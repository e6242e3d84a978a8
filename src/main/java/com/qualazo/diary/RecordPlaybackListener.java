/*
 * When playback started from the replay button ends, sets the insert screen's stopped field to 1,
 * shows a finished toast and resets the status text; it leaves playing unchanged.
 */
package com.qualazo.diary;

import android.media.MediaPlayer;
import android.widget.Toast;

final class RecordPlaybackListener implements
		MediaPlayer.OnCompletionListener {
	private NoteInsert activity;
	RecordPlaybackListener(NoteInsert activity)
	{
		this.activity = activity;
	}
	
	public final void onCompletion(MediaPlayer mp) {
		activity.stopped = 1;
		Toast.makeText(activity,"录音播放完毕.", Toast.LENGTH_LONG).show();
		activity.statusText.setText("准备就绪");
		
	}

}
