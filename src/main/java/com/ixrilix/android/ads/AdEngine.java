package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The engines' shared states, and the actions of an ad: the browser, an SMS and a call, through
 * Android intents on the context that the engines hand in.
 */
public final class AdEngine {

	/** States of an engine's receive loop. */
	public enum ERecvAdStatus {
		EIdle, EReceiveAd, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd,
		EGetFullScreenImgMaterial, ESendFullScreenImpTrack, ESendFullScreenThdImpTrack,
		ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack, ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack
	}

	/** States of an engine's click track loop. */
	public enum EClkTrack {
		EIdle, ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack,
		ESendFullScreenClkTrack, ESendFullScreenThdClkTrack, ESendVideoCloseClkTrack, ESendVideoCloseThdClkTrack
	}

	private static final AdEngine instance = new AdEngine();

	private Context context;

	public static AdEngine getAdEngine() {
		return instance;
	}

	public final void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	private void start(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public final void openBrowser(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public final void sendSms(String number, String body) {
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", body));
	}

	public final void makeCall(String number) {
		start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
