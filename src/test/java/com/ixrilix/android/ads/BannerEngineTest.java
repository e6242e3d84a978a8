/*
 * Robolectric tests of the banner engine against the local ad server. Each test starts an engine
 * for ad space space1 that feeds one AdView, waits for listener callbacks, and checks the shown
 * views, the intents started and the tracking requests. The engine fetches an ad, shows it and
 * sends its track and impression URLs. After refreshInterval it fetches again and reports
 * onRefreshAd. A touch on the AdView goes either to the ad's click URL or to its button action,
 * depending on where it lands. Teardown calls stop, which stopEndsBothLoops shows ends the
 * requests.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilix.android.ads.engine.BannerAd;
import com.ixrilix.android.ads.views.AdView;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerEngineTest extends AdServerSupport {
	private BannerAd engine;
	private AdView adView;

	@Before
	public void startEngine() {
		AdManager.setAdspaceId("space1");
		engine = new BannerAd(app);
		adView = new AdView(app);
		engine.addAdView(adView);
		engine.setAdListener(listener);
	}

	@After
	public void stopEngine() {
		engine.stop();
	}

	private void textReply(String... more) {
		// Base fields of a text ad. Impression URLs are separated by a space and click-track URLs
		// by a newline, and each URL is expected as a separate request.
		String[] base = { "adId", "ad1", "adType", "txt", "txtContent", "Hello", "trackBaseUrl", url("/t?e="),
				"refreshInterval", "1", "impUrl", url("/imp1") + " " + url("/imp2"), "clickFlag", "1",
				"clickUrl", "http://click.test/landing", "clkTrackUrl", url("/clk1") + "\n" + url("/clk2") };
		// Extra fields come after the base ones, so a name given again appears twice in the XML.
		// The call test expects two txtContent values to be shown joined, as "HelloCall".
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		reply(all);
	}

	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, at x, y in the AdView's coordinates. With btn bounds 0, 0,
		// 50, 50, a touch at 10, 10 hits the button and one at 100, 100 goes to the click URL.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void textBannerShowsTracksAndRefreshes() throws Exception {
		textReply();
		engine.start();
		await(() -> calls.contains("onReceiveAd"));
		// The first request carries an empty fc and the ad space id.
		assertTrue(requests.get(0).startsWith("/ad?fc=&aid=space1"));
		TextView text = (TextView) adView.getChildAt(0);
		assertEquals("Hello", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		// Event 2 follows a shown banner, with the ad space and ad id appended to trackBaseUrl.
		awaitRequest("/t?e=2,0,0,0&aid=space1&adid=ad1");
		awaitRequest("/imp1");
		awaitRequest("/imp2");
		await(() -> calls.contains("onRefreshAd"));
		// A one-second refresh means exactly a second ad request has been made by the time
		// onRefreshAd arrives.
		assertEquals(2, count("/ad"));
	}

	@Test
	public void imageBannersAreCachedAndShown() throws Exception {
		picture("/pic.png");
		reply("adType", "png", "imgAddr", url("/pic.png"), "refreshInterval", "1", "trackBaseUrl", url("/t?e="));
		engine.start();
		await(() -> calls.contains("onReceiveAd"));
		assertNotNull(((ImageView) adView.getChildAt(1)).getDrawable());
		// The image cache list is a file in app storage whose lines are URL, "|||", local path;
		// that local path must exist on disk.
		String list = new String(Files.readAllBytes(app.getFileStreamPath("ixrilixBNImgs.fc").toPath()));
		assertTrue(list.startsWith(url("/pic.png") + "|||/sdcard/ad/bnImg/"));
		assertTrue(new File(list.substring(list.indexOf("|||") + 3).trim()).exists());
		await(() -> calls.contains("onRefreshAd"));
		// The refreshed ad has the same image URL, so the cached copy is used and the picture is
		// fetched only once.
		assertEquals(1, count("/pic.png"));

		byte[] gif = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT);
		replies.put("/anim.gif", new MockResponse().setBody(new Buffer().write(gif)));
		reply("adType", "gif", "imgAddr", url("/anim.gif"), "refreshInterval", "1", "trackBaseUrl", url("/t?e="));
		// The wait needs both the gif fetch and a second onRefreshAd, so the gif reply has been
		// taken up before its drawable is checked.
		await(() -> count("/anim.gif") > 0 && calls.stream().filter("onRefreshAd"::equals).count() >= 2);
		assertNotNull(((ImageView) adView.getChildAt(1)).getDrawable());
	}

	@Test
	public void failuresAreReportedThenRefreshed() throws Exception {
		// An ad of type swf is reported as a failure rather than shown. The 500 on the following
		// refresh gives a second failure and no other callback.
		reply("adType", "swf", "refreshInterval", "1");
		engine.start();
		await(() -> calls.contains("onFailedToReceiveAd"));
		replies.put("/ad", new MockResponse().setResponseCode(500));
		await(() -> count("/ad") == 2 && calls.size() == 2);
		assertEquals("onFailedToReceiveAd", calls.get(1));
		textReply();
		await(() -> calls.contains("onReceiveAd"));
	}

	@Test
	public void clickAndButtonTouchesOpenTheirTargetsAndTrack() throws Exception {
		textReply("btnAction", "down", "btnX", "0", "btnY", "0", "btnW", "50", "btnH", "50",
				"btnUrl", "http://down.test/app", "btnThdClkUrls", url("/btn1"), "refreshInterval", "100");
		engine.start();
		await(() -> calls.contains("onReceiveAd"));
		// A touch outside the button opens clickUrl and sends event 1 and both click-track URLs.
		touch(100, 100);
		assertEquals("http://click.test/landing", nextIntent().getDataString());
		awaitRequest("/t?e=1,0,0,0");
		awaitRequest("/clk1");
		awaitRequest("/clk2");
		// A touch inside the button with btnAction down opens btnUrl with ACTION_VIEW and sends
		// event 200 and btnThdClkUrls.
		touch(10, 10);
		Intent down = nextIntent();
		assertEquals(Intent.ACTION_VIEW, down.getAction());
		assertEquals("http://down.test/app", down.getDataString());
		awaitRequest("/t?e=200,0,0,0");
		awaitRequest("/btn1");
	}

	@Test
	public void smsAndCallButtons() throws Exception {
		textReply("btnAction", "sms", "btnX", "0", "btnY", "0", "btnW", "50", "btnH", "50",
				"smsNumber", "10086", "smsBody", "YES");
		engine.start();
		await(() -> calls.contains("onReceiveAd"));
		// When the listener refuses, the SMS does not go out: the call is recorded but no intent
		// starts.
		smsAllowed = false;
		touch(10, 10);
		assertTrue(calls.contains("OnRecvSms:SMS:YES To:10086"));
		assertNull(shadowOf(app).getNextStartedActivity());
		smsAllowed = true;
		touch(10, 10);
		Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("YES", sms.getStringExtra("sms_body"));
		// With no listener, the SMS intent starts without asking.
		engine.setAdListener(null);
		touch(10, 10);
		assertEquals("smsto:10086", nextIntent().getDataString());

		// A new reply is used only after the next refresh, so the test waits for the new text
		// before touching the call button.
		textReply("txtContent", "Call", "btnAction", "call", "btnX", "0", "btnY", "0", "btnW", "50", "btnH", "50", "callNumber", "10010");
		await(() -> ((TextView) adView.getChildAt(0)).getText().toString().equals("HelloCall"));
		touch(10, 10);
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10010", call.getDataString());
	}

	@Test
	public void stopEndsBothLoops() throws Exception {
		textReply();
		engine.start();
		await(() -> calls.contains("onReceiveAd"));
		awaitRequest("/imp1");
		engine.stop();
		// The sleep lets a running pass finish before the baseline count is taken; onClick after
		// stop must then send nothing for 1.5 seconds.
		Thread.sleep(300);
		long before = requests.size();
		engine.onClick();
		Thread.sleep(1500);
		assertEquals(before, requests.size());
	}
}
