/*
 * Stacks a TextView and an ImageView in one FrameLayout. After any show call only one of them is
 * visible, because showText and showBitmap each hide the other view with GONE, and showGif goes
 * through showBitmap.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilix.android.ads.engine.BannerAd;

/**
 * Shows the banner engine's ad, as text or as a picture, and hands a touch to the engine.
 */
public final class AdView extends FrameLayout {
	private final TextView textView;
	private final ImageView imageView;
	private BannerAd engine;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(textView);
		// The image view is added last, so it draws above the text view, and both stay visible
		// until the first show call.
		addView(imageView);
	}

	public final void bindAdEngine(BannerAd engine) {
		this.engine = engine;
	}

	public final void showText(String text) {
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	public final void showBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
	}

	/** Shows a GIF's first frame. */
	public final void showGif(byte[] data) {
		// The decoder gives null for data it cannot read, which leaves the image view empty.
		showBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP reaches the engine, and only once one is bound. Returning true for every
		// event keeps the gesture's later events coming here, so the up event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP && engine != null) {
			engine.handleTouch(this, event);
		}
		return true;
	}
}
