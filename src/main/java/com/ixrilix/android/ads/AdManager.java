package com.ixrilix.android.ads;

/**
 * The settings that the engines read, all set by the caller: the adspace ids, the debug mode and
 * the ad server's address.
 */
public final class AdManager {
	private static String adspaceId = "";
	private static String videoAdspaceId = "";
	private static String fullScreenAdspaceId = "";
	private static boolean debugMode = false;
	private static String adserverUrl;

	public static String getAdspaceId() {
		return adspaceId;
	}

	public static void setAdspaceId(String id) {
		adspaceId = id;
	}

	public static String getVideoAdspaceId() {
		return videoAdspaceId;
	}

	public static void setVideoAdspaceId(String id) {
		videoAdspaceId = id;
	}

	public static String getFullScreenAdspaceId() {
		return fullScreenAdspaceId;
	}

	public static void setFullScreenAdspaceId(String id) {
		fullScreenAdspaceId = id;
	}

	public static boolean getDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	/** The ad server's address, such as http://127.0.0.1:8080/ad; null until it is set. */
	public static String getAdserverUrl() {
		return adserverUrl;
	}

	public static void setAdserverUrl(String url) {
		adserverUrl = url;
	}
}
