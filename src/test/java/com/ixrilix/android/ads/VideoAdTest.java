/*
 * Robolectric tests of the video ad engine. The engine fetches an ad whose imgAddr is a video URL,
 * and on Wi-Fi downloads it into a cache listed in ixrilixVideos.fc. playVideo starts
 * AdVideoPlayerActivity with the caller's data and the video's address. The player reports start,
 * end, click, close and errors back to the engine. The engine sends tracking for each and passes
 * the caller's data to the finish listener when playback ends. The engine comes from the static
 * obtain, so setup clears its instance before each test.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ixrilix.android.ads.engine.VideoAdEngine;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends AdServerSupport {
	/**
	 * Data passed to the finish listener, in call order.
	 */
	private final List<Object> finished = new CopyOnWriteArrayList<>();
	private VideoAdEngine engine;

	@Before
	public void obtain() throws Exception {
		// Clearing the static instance field makes obtain build a new engine, so no state carries
		// over from an earlier test.
		Field instance = VideoAdEngine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AdManager.setVideoAdspaceId("v1");
		engine = VideoAdEngine.obtain(Robolectric.setupActivity(Activity.class));
		engine.setAdListener(listener);
		engine.setVideoFinishListener((context, data) -> finished.add(data));
		// impUrl is requested on start, extraInfo1 on end and extraInfo2 on close, as the play
		// test checks.
		reply("adId", "v9", "imgAddr", url("/video.mp4"), "trackBaseUrl", url("/t?e="), "refreshInterval", "1",
				"impUrl", url("/start1"), "extraInfo1", url("/end1"), "extraInfo2", url("/close1"),
				"clkTrackUrl", url("/clk1"), "clickUrl", "http://click.test/video");
		replies.put("/video.mp4", new MockResponse().setBody("video bytes"));
	}

	@After
	public void stopEngine() {
		engine.stop();
	}

	private AdVideoPlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup().get();
	}

	private static VideoView video(AdVideoPlayerActivity player) {
		return (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Intent startAndPlay() throws Exception {
		engine.start();
		awaitRequest("/ad");
		// The sleep lets the reply be taken in; with no ad, playVideo only calls the finish
		// listener and starts nothing.
		Thread.sleep(500);
		engine.playVideo("data");
		Intent intent = nextIntent();
		assertEquals(AdVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// "Url" carries the caller's data, while "ADUrl" carries the video's location.
		assertEquals("data", intent.getStringExtra("Url"));
		return intent;
	}

	private void onWifi() throws Exception {
		// A connected Wi-Fi network whose type name is also set through the private mTypeName
		// field, so getTypeName returns "WIFI".
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(wifi, "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}

	@Test
	public void videoIsDownloadedOnWifiOnceAndPlayedFromTheCache() throws Exception {
		onWifi();
		engine.start();
		// The test waits for the cache list file to exist before reading the first request and the
		// file's contents.
		await(() -> app.getFileStreamPath("ixrilixVideos.fc").exists());
		assertTrue(requests.get(0).startsWith("/ad?fc=&aid=v1"));
		String list = new String(Files.readAllBytes(app.getFileStreamPath("ixrilixVideos.fc").toPath()));
		assertTrue(list.startsWith(url("/video.mp4") + "|||/sdcard/ad/video/"));
		engine.playVideo("data");
		String local = nextIntent().getStringExtra("ADUrl");
		// On Wi-Fi, ADUrl is the local path after "|||", and the file holds the served bytes.
		assertEquals(list.substring(list.indexOf("|||") + 3).trim(), local);
		assertEquals("video bytes", new String(Files.readAllBytes(new java.io.File(local).toPath())));

		// A play failure is reported and leads to a new ad request, but the same video URL is not
		// downloaded again.
		engine.onVideoFailedToPlay();
		await(() -> calls.contains("onFailedToPlayVideoAd") && count("/ad") == 2);
		Thread.sleep(500);
		assertEquals(1, count("/video.mp4"));
	}

	@Test
	public void aDownloadCutOffIsNotListed() throws Exception {
		onWifi();
		// The body is sent in 2-byte chunks and the connection drops mid-body; the partial
		// download must not be listed.
		replies.put("/video.mp4", new MockResponse().setChunkedBody("video bytes", 2)
				.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		engine.start();
		awaitRequest("/video.mp4");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getFileStreamPath("ixrilixVideos.fc").exists());
	}

	@Test
	public void playingTracksStartEndClickAndClose() throws Exception {
		Intent intent = startAndPlay();
		// Without Wi-Fi, ADUrl is the remote URL and the player's VideoView uses it directly.
		assertEquals(url("/video.mp4"), intent.getStringExtra("ADUrl"));
		AdVideoPlayerActivity player = play(intent);
		assertEquals(url("/video.mp4"), shadowOf(video(player)).getVideoPath());
		// Once prepared, the player triggers onPlayVideoAd, event 207 with a tm parameter, and the
		// start URL.
		shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
		await(() -> calls.contains("onPlayVideoAd"));
		awaitRequest("/t?e=207,0,0,0&aid=v1&adid=v9&tm=");
		awaitRequest("/start1");
		// The end comes while the loop waits out the refresh interval.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		// Completion finishes the player, passes "data" to the finish listener, and sends event
		// 208 and the end URL.
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals("data", finished.get(0));
		awaitRequest("/t?e=208,0,0,0");
		awaitRequest("/end1");

		AdVideoPlayerActivity second = play(intent);
		long now = SystemClock.uptimeMillis();
		// A tap on the video opens the click URL and sends event 1 and the click-track URL.
		video(second).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("http://click.test/video", nextIntent().getDataString());
		awaitRequest("/t?e=1,0,0,0");
		awaitRequest("/clk1");
		// The click loop ends its pass before the close is asked for.
		Thread.sleep(300);
		// Back sends event 209 and the close URL.
		second.onBackPressed();
		awaitRequest("/t?e=209,0,0,0");
		awaitRequest("/close1");

		AdVideoPlayerActivity third = play(intent);
		// A player error is reported as onFailedToPlayVideoAd.
		shadowOf(video(third)).getOnErrorListener().onError(null, 1, 0);
		await(() -> calls.contains("onFailedToPlayVideoAd"));
	}

	@Test
	public void closeSendsOnlyTheLastReplysCloseTracks() throws Exception {
		engine.start();
		awaitRequest("/ad");
		Thread.sleep(500);
		// The failure triggers a second /ad request; a close after it sends close1 once, not once
		// for each reply.
		engine.onVideoFailedToPlay();
		await(() -> count("/ad") == 2);
		Thread.sleep(500);
		engine.onVideoClosed();
		awaitRequest("/close1");
		Thread.sleep(500);
		assertEquals(1, count("/close1"));
	}

	@Test
	public void withNoAdTheFinishListenerIsToldAtOnce() {
		// With no ad loaded, the finish listener gets the data at once and no player starts.
		engine.playVideo("data");
		assertEquals("data", finished.get(0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedRequestIsReportedThenRefreshed() throws Exception {
		replies.put("/ad", new MockResponse().setResponseCode(500));
		// This reply replaces the 500 set just before, so the first request gets only a one-second
		// refresh. The 500 set after it makes the following request fail, and after that failure
		// is reported the engine asks again.
		reply("refreshInterval", "1");
		engine.start();
		awaitRequest("/ad");
		replies.put("/ad", new MockResponse().setResponseCode(500));
		await(() -> calls.contains("onFailedToReceiveVideoAd"));
		long asked = count("/ad");
		await(() -> count("/ad") > asked);
	}
}
