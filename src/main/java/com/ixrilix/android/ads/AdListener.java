package com.ixrilix.android.ads;

import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.FullScreenAdView;

/**
 * What the engines tell their caller, on the main thread.
 */
public interface AdListener {
	void onReceiveAd(AdView adView);

	void onRefreshAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onFailedToRefreshAd(AdView adView);

	/** An ad's button sends an SMS, described by info; the SMS screen opens only if this returns true. */
	boolean OnRecvSms(AdView adView, String info);

	void onReceiveFullScreenAd(FullScreenAdView view);

	void onFailedToReceiveFullScreenAd(FullScreenAdView view);

	void onPlayVideoAd();

	void onFailedToPlayVideoAd();

	void onFailedToReceiveVideoAd();
}
