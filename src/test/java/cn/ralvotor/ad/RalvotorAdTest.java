/*
 * Robolectric tests for the banner, the web ad panel and the overlay. Each test builds an Activity
 * whose content is a bare RelativeLayout, shows an ad into it and checks the resulting view tree
 * by child index. Banner tests build a BannerAd from two AdItems, call buildViews and then show
 * it. The web tests show a WebAdView or WebAdOverlay against the same parent. Animated steps
 * finish only when the main looper is advanced, so each test calls animate between a show and any
 * check that depends on the animation ending.
 */
package cn.ralvotor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.banner.BannerAd;
import cn.ralvotor.ad.model.AdAction;
import cn.ralvotor.ad.model.AdEvent;
import cn.ralvotor.ad.model.AdItem;
import cn.ralvotor.ad.util.AdDisplayUtil;
import cn.ralvotor.ad.webview.WebAdOverlay;
import cn.ralvotor.ad.webview.WebAdView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RalvotorAdTest {

	/**
	 * Turns alternating key, value arguments into a map; an odd count throws
	 * ArrayIndexOutOfBoundsException when it reaches the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * The layout becomes the activity's content so that shown ads attach beneath a real window.
	 */
	private static RelativeLayout parent(Activity activity) {
		RelativeLayout parent = new RelativeLayout(activity);
		activity.setContentView(parent);
		return parent;
	}

	/**
	 * A 320 by 50 banner holding a text item that covers the whole slot and an image item. With
	 * clickOpensCurrent, a click event whose action opens target current is registered before
	 * buildViews. The second test relies on this to get the extra flag container and image in the
	 * root.
	 */
	private static BannerAd banner(Activity activity, boolean clickOpensCurrent) {
		BannerAd banner = new BannerAd(activity, "slot1", 320, 50);
		// The padded 25-character text is expected back trimmed and cut to 20 characters,
		// "Twenty-five characte". fs gives an 18 text size and fa bi gives bold italic.
		banner.addItem(new AdItem(1, params("c", "  Twenty-five characters..!  ", "fs", "18", "fa", "bi"), new int[] { 0, 0, 320, 50 }));
		// Bounds read as left, top, right, bottom: 10, 5, 60, 45 give x 10, y 5, width 50 and
		// height 40, as assertImageAtItsBounds checks.
		banner.addItem(new AdItem(2, params("c", "upflag.png"), new int[] { 10, 5, 60, 45 }));
		if (clickOpensCurrent) {
			banner.getEvents().put("click", new AdEvent(new AdAction("open", params("target", "current"))));
		}
		banner.buildViews();
		return banner;
	}

	private static void animate() {
		// The tests treat three seconds of main-looper time as enough for the slide and close
		// animations to end and run their end callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/**
	 * Child 1 of the ads layout is the image item, placed with absolute layout params.
	 */
	private static void assertImageAtItsBounds(AbsoluteLayout ads) {
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) ads.getChildAt(1).getLayoutParams();
		assertEquals(10, at.x);
		assertEquals(5, at.y);
		assertEquals(50, at.width);
		assertEquals(40, at.height);
	}

	@Test
	public void bannerShowsItsItemsAndSlidesOutTheOldOne() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = parent(activity);
		banner(activity, false).show(activity, parent);
		// The banner's view is a LinearLayout whose first child holds the items in the order they
		// were added.
		LinearLayout root = (LinearLayout) parent.getChildAt(0);
		AbsoluteLayout ads = (AbsoluteLayout) root.getChildAt(0);
		assertEquals(2, ads.getChildCount());
		RelativeLayout text = (RelativeLayout) ads.getChildAt(0);
		TextView label = (TextView) text.getChildAt(0);
		assertEquals("Twenty-five characte", label.getText().toString());
		assertEquals(18f, label.getTextSize(), 0.01f);
		assertEquals(Typeface.BOLD_ITALIC, label.getTypeface().getStyle());
		assertImageAtItsBounds(ads);
		assertNotNull(((ImageView) ads.getChildAt(1)).getDrawable());

		// A second banner shown into the same parent leaves the old root in place until the
		// animation has run; after that only the new root remains.
		banner(activity, false).show(activity, parent);
		assertSame(root, parent.getChildAt(0));
		animate();
		assertEquals(1, parent.getChildCount());
		assertTrue(parent.getChildAt(0) != root);
	}

	@Test
	public void clickEventAddsTheFlagAndTheWebPanelOpensAndCloses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = parent(activity);
		banner(activity, true).show(activity, parent);
		LinearLayout root = (LinearLayout) parent.getChildAt(0);
		// With a click event the root gains a container at index 0 and an ImageView at index 2,
		// and the items move to index 1.
		assertEquals(3, root.getChildCount());
		RelativeLayout flagContainer = (RelativeLayout) root.getChildAt(0);
		assertTrue(root.getChildAt(2) instanceof ImageView);
		assertImageAtItsBounds((AbsoluteLayout) root.getChildAt(1));

		// The web panel is placed inside the banner's flag container, not directly in parent.
		new WebAdView(activity, "http://ads.test/page", parent).show();
		ViewGroup panel = (ViewGroup) flagContainer.getChildAt(0);
		WebView web = (WebView) panel.getChildAt(0);
		assertEquals("http://ads.test/page", shadowOf(web).getLastLoadedUrl());
		// The WebView stays hidden until the chrome client reports progress 100.
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, web.getVisibility());

		// A link ending in .apk is handed to the activity as an ACTION_VIEW intent instead of
		// being loaded in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.test/app.apk");
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://ads.test/app.apk", apk.getDataString());

		animate();
		// Showing a WebAdView while the panel is open closes it. The panel stays during the
		// animation and is removed once the animation has run.
		new WebAdView(activity, "http://ads.test/page", parent).show();
		assertEquals(1, flagContainer.getChildCount());
		animate();
		assertEquals(0, flagContainer.getChildCount());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void overlayCoversTheAnchorUntilItsFlagIsTapped() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = parent(activity);
		RelativeLayout anchor = new RelativeLayout(activity);
		parent.addView(anchor);
		// On a screen 800dp high, the overlay hides the anchor and adds a container after it in
		// parent. The container is half the screen height and holds the flag, the WebView and a
		// third child.
		new WebAdOverlay(activity, "http://ads.test/overlay", anchor).show();
		assertEquals(View.GONE, anchor.getVisibility());
		RelativeLayout container = (RelativeLayout) parent.getChildAt(1);
		ImageView flag = (ImageView) container.getChildAt(0);
		assertEquals(AdDisplayUtil.getScreenHeight() / 2, container.getLayoutParams().height);
		assertEquals("http://ads.test/overlay", shadowOf((WebView) container.getChildAt(1)).getLastLoadedUrl());
		assertEquals(3, container.getChildCount());
		animate();
		// The flag is tapped only after the opening animation has run. The closing animation must
		// also run before the container is removed and the anchor shown again.
		flag.performClick();
		animate();
		assertEquals(1, parent.getChildCount());
		assertEquals(View.VISIBLE, anchor.getVisibility());
	}
}
