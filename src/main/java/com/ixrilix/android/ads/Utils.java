package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class Utils {

	/** How long a cached material file is used: one day. */
	private static final long CACHE_MILLIS = 24L * 60 * 60 * 1000;

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * True where the file, whose name starts with its yyyyMMddHHmmss time, is older than a day,
	 * or where the name holds no such time.
	 */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			Date made = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - made.getTime() > CACHE_MILLIS;
		} catch (Exception e) {
			return true;
		}
	}

	/** Adds each URL of text, separated by white space, to list. */
	public static void splitTrackUrl(String text, List<String> list) {
		synchronized (list) {
			for (String url : text.trim().split("\\s+")) {
				if (url.length() > 0) {
					list.add(url);
				}
			}
		}
	}

	/** The active network's type and subtype, such as "WIFI," or "MOBILE,UMTS"; "" with none. */
	public static String getNetworkTypes(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName() + "," + info.getSubtypeName();
	}

	/** The decoded picture, or null where the stream holds none. */
	public static Bitmap convertStreamToBitmap(InputStream stream) {
		return stream == null ? null : BitmapFactory.decodeStream(stream);
	}
}
