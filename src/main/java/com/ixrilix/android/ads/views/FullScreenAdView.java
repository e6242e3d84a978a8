/*
 * An ImageView that stretches its picture to its bounds. Each click gets the standard handling
 * first and is then passed to the FullScreenAdHandler, if one is set.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrilix.android.ads.engine.FullScreenAdHandler;

/**
 * Shows the full-screen ad's picture; a tap opens the ad through its handler.
 */
public final class FullScreenAdView extends ImageView {
	private FullScreenAdHandler adHandler;

	public FullScreenAdView(Context context) {
		this(context, null);
	}

	public FullScreenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
		// Without this the view would not turn a tap into performClick when no OnClickListener is
		// set.
		setClickable(true);
	}

	public final void setAdHandler(FullScreenAdHandler handler) {
		adHandler = handler;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (adHandler != null) {
			adHandler.onFullScreenClick();
		}
		// The click counts as handled even with no handler set.
		return true;
	}
}
