/*
 * Called when a note's recording finishes playing on the note view screen: it has the screen stop
 * playback, shows a long toast saying playback is done, and resets the status view to the ready
 * message.
 */
package com.qualazo.diary;

import android.media.MediaPlayer;
import android.widget.Toast;

final class LookPlaybackCompletionListener implements MediaPlayer.OnCompletionListener{
	
	private NoteLook activity;
	
    LookPlaybackCompletionListener(NoteLook activity) {
    	this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		activity.stopPlay();
    	Toast.makeText(activity, "录音播放完毕.", Toast.LENGTH_LONG).show();
    	activity.statusView.setText("准备就绪");
	}
}
