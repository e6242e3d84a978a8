/*
 * Called by the media player when a recording finishes playing on the new-note screen: it has the
 * screen stop playback, shows a long toast saying playback is done, and resets the status text to
 * the ready message.
 */
package com.qualazo.diary;

import android.media.MediaPlayer;
import android.widget.Toast;

final class InsertPlaybackCompletionListener implements MediaPlayer.OnCompletionListener{
	
	private NoteInsert activity;
	
    InsertPlaybackCompletionListener(NoteInsert activity) {
    	this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		activity.stopPlay();
    	Toast.makeText(activity, "录音播放完毕.", Toast.LENGTH_LONG).show();
    	activity.statusText.setText("准备就绪");
	}
}
