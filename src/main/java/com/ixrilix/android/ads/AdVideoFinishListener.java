package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Told when a video ad is over, or at once where there is none to play, with the caller's data.
 */
public interface AdVideoFinishListener {
	void finished(Context context, Object data);
}
