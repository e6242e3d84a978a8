package com.ixrilix.android.ads;

public final class Common {

	/** The kind of the current ad, from the reply's adType. */
	public enum EAdModel {
		EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF
	}
}
