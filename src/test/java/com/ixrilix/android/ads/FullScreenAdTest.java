/*
 * Robolectric tests of the full-screen ad handler bound to a banner engine and to a
 * FullScreenAdView, using the local ad server. Setup sets both ad space ids, serves both pictures
 * and the /ad reply, then binds the banner with bindController and the view with bindView. The
 * banner then shows the same ad's banner picture without a request of its own. Native graphics
 * mode lets the served bytes be decoded into real bitmaps. Teardown stops the handler, then the
 * banner.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.ixrilix.android.ads.engine.BannerAd;
import com.ixrilix.android.ads.engine.FullScreenAdHandler;
import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.FullScreenAdView;

import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenAdTest extends AdServerSupport {
	private BannerAd banner;
	private AdView adView;
	private FullScreenAdHandler handler;
	private FullScreenAdView view;

	@Before
	public void bind() throws Exception {
		AdManager.setAdspaceId("space1");
		AdManager.setFullScreenAdspaceId("fs1");
		picture("/fs.png");
		picture("/banner.png");
		adReply("1");
		banner = new BannerAd(app);
		adView = new AdView(app);
		banner.addAdView(adView);
		handler = new FullScreenAdHandler(app);
		handler.setAdListener(listener);
		handler.bindController(banner);
		view = new FullScreenAdView(app);
		handler.bindView(view);
	}

	/**
	 * One reply holds both the banner image and the full-screen image; only refreshInterval
	 * changes between tests.
	 */
	private void adReply(String refreshInterval) {
		reply("adId", "ad2", "adType", "png", "imgAddr", url("/banner.png"), "fullScreenImgAddr", url("/fs.png"),
				"impUrl", url("/imp1"), "clickUrl", "http://click.test/fs", "clkTrackUrl", url("/clk1"),
				"trackBaseUrl", url("/t?e="), "refreshInterval", refreshInterval);
	}

	@After
	public void stopEngines() {
		handler.stop();
		banner.stop();
	}

	@Test
	public void fullScreenAdIsShownCachedAndTracked() throws Exception {
		handler.start();
		await(() -> calls.contains("onReceiveFullScreenAd"));
		// The full-screen handler asks with its own space id, fs1.
		assertTrue(requests.get(0).startsWith("/ad?fc=&aid=fs1"));
		assertNotNull(view.getDrawable());
		String list = new String(Files.readAllBytes(app.getFileStreamPath("ixrilixFSImgs.fc").toPath()));
		assertTrue(list.startsWith(url("/fs.png") + "|||/sdcard/ad/fsImg/"));
		// Event 203 is tracked for a shown full-screen ad.
		awaitRequest("/t?e=203,0,0,0&aid=fs1&adid=ad2");
		awaitRequest("/imp1");
		// The banner shows the handed-on ad's banner.png, and that picture is fetched once.
		await(() -> ((ImageView) adView.getChildAt(1)).getDrawable() != null);
		assertEquals(1, count("/banner.png"));
		await(() -> calls.stream().filter("onReceiveFullScreenAd"::equals).count() == 2);
		// The second full-screen ad reuses the cached fs.png.
		assertEquals(1, count("/fs.png"));
	}

	@Test
	public void theBannerShowsTheHandedOnAdWithoutSendingItsImpressionsAgain() throws Exception {
		// A 30-second refresh keeps a second cycle out of the test. The banner still sends its own
		// event 2, but the impression URL is requested only once.
		adReply("30");
		handler.start();
		awaitRequest("/t?e=203,0,0,0");
		awaitRequest("/t?e=2,0,0,0");
		Thread.sleep(500);
		assertEquals(1, count("/imp1"));
	}

	@Test
	public void failedRequestsAndBadPicturesAreReportedThenRefreshed() throws Exception {
		handler.start();
		await(() -> calls.contains("onReceiveFullScreenAd"));
		// A 500 is reported first. After that, a reply whose full-screen picture is not image data
		// is reported as a second failure, once the picture has been fetched.
		replies.put("/ad", new MockResponse().setResponseCode(500));
		await(() -> calls.contains("onFailedToReceiveFullScreenAd"));
		reply("adType", "png", "fullScreenImgAddr", url("/broken.png"), "refreshInterval", "1");
		replies.put("/broken.png", new MockResponse().setBody("not a picture"));
		await(() -> count("/broken.png") > 0);
		await(() -> calls.stream().filter("onFailedToReceiveFullScreenAd"::equals).count() == 2);
	}

	@Test
	public void tapOpensTheClickUrlAndTracks() throws Exception {
		handler.start();
		await(() -> calls.contains("onReceiveFullScreenAd"));
		view.performClick();
		assertEquals("http://click.test/fs", nextIntent().getDataString());
		// Event 204 is tracked for a full-screen tap.
		awaitRequest("/t?e=204,0,0,0");
		awaitRequest("/clk1");
	}

	@Test
	public void stopHandsTheBannerBackItsOwnRefresh() throws Exception {
		handler.start();
		await(() -> calls.contains("onReceiveFullScreenAd"));
		// The ad space id is changed during the run, yet stop is expected to restore space1, and
		// the banner resumes its own requests with that id.
		AdManager.setAdspaceId("other");
		handler.stop();
		awaitRequest("/ad?fc=&aid=space1");
		assertEquals("space1", AdManager.getAdspaceId());
	}
}
