package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ixrilix.android.ads.engine.VideoAdEngine;

/**
 * Plays the video ad of the "ADUrl" extra and tells the video engine what happens to it; when it
 * leaves, the engine tells its finish listener, with the "Url" extra.
 */
public final class AdVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener {

	private VideoAdEngine engine;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = VideoAdEngine.getInstance();
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(this);
		videoView.setVideoPath(getIntent().getStringExtra("ADUrl"));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		engine.onVideoDisplayed();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		engine.onVideoPlayEnded();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		engine.onVideoFailedToPlay();
		finish();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			engine.onVideoClicked();
		}
		return true;
	}

	/** The back key closes the video. */
	@Override
	public void onBackPressed() {
		engine.onVideoClosed();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		engine.notifyVideoFinished(this, getIntent().getStringExtra("Url"));
		super.finish();
	}
}
