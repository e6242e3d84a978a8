/*
 * Writes each message at debug level under the tag "IxriLix".
 */
package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The engines' log.
 */
public final class AdLogger {

	public final void writeLog(String msg) {
		Log.d("IxriLix", msg);
	}
}
