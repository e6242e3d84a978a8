/*
 * Expands a banner host into a web ad panel, or collapses it again, on each show call. The host's
 * first child is read as a content root whose children 0 and 2 hold the flag image and the group
 * that takes the panel, their roles swapped by the side the host sits on. While the static
 * firstLoad is true, show builds the panel with a hidden web view, separator and spinner and
 * slides the host by the panel height. Otherwise it swaps the flag and slides the host back, or
 * rebuilds the panel when the host is at banner height.
 */
package cn.ralvotor.ad.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.bridge.AdJsBridge;
import cn.ralvotor.ad.util.AdDisplayUtil;

import java.io.IOException;

public final class WebAdView extends RelativeLayout {
	/**
	 * Static, recomputed on every show, and compared with the host's top to decide which side it
	 * sits on.
	 */
	static  int                containerHeight;
	private Animation          showAnim;
	private Animation          hideAnim;
	private Drawable           flagDrawable;
	private ImageView          flagImage;
	static  RelativeLayout     container;

	Context context;
	RelativeLayout             adLayout;
	WebView                    webView;
	ProgressBar                progress;

	/**
	 * Static, so the choice between building and collapsing is shared by every WebAdView; this
	 * class sets it only to true, at the banner-height reset.
	 */
	static  Boolean            firstLoad      = true;
	static  ViewGroup          contentRoot    = null;

	private String             flagAsset      = "";
	private RelativeLayout.LayoutParams      containerParams;
	private View               hostView;
	private TextView           separator;
	private String             url;

	public WebAdView(Context context, String url, View view) {
		super(context);
		this.url = url;
		this.context = context;
		this.hostView = view;
	}

	/**
	 * Offsets are absolute pixels: a positive height starts the show animation that far below and
	 * slides up, and a negative one starts from above. The hide animation runs the reverse.
	 */
	private void createAnimations(int height) {
		showAnim = new TranslateAnimation(0, 0, height, 0);
		showAnim.setDuration(1200);
		hideAnim = new TranslateAnimation(0, 0, 0, height);
		hideAnim.setDuration(1200);
	}
	
	/**
	 * Only builds the panel; show adds it to the content root's child at index 2 or 0.
	 */
	private void createContainer() {
		containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, containerHeight);
		container = new RelativeLayout(context);
		container.setLayoutParams(containerParams);
		container.setId(1);
		container.setBackgroundColor(Color.WHITE);
	}
	
	private void loadFlagImage() {
		try {
			flagDrawable = AdDisplayUtil.assetDrawable(context, flagAsset);
	    } catch (IOException ioe) {
        	ioe.toString();
        }
	}

	public final void show() {
		try {
		    while (true) {
		        // Panel height is three quarters of a screen under 600 px, else half, minus 80:
		        // 480 gives 280, 800 gives 320.
		        if (AdDisplayUtil.getScreenHeight() < 600) {
		            containerHeight = (AdDisplayUtil.getScreenHeight() * 3 / 4) - 80;
		        } else {
		            containerHeight = (AdDisplayUtil.getScreenHeight() * 1 / 2) - 80;
		        }
		        adLayout = (RelativeLayout) hostView;
		        // The host must be a RelativeLayout whose first child is a ViewGroup holding the
		        // flag image and the panel's group at indexes 0 and 2.
		        contentRoot = (ViewGroup) adLayout.getChildAt(0);
		        // A host whose top is above zero and differs from the panel height counts as
		        // sitting below; with an 800 px screen, a top of 320 takes the other branch.
		        if (adLayout.getTop() > 0
		                && adLayout.getTop() != containerHeight) {
		            // Below, the panel goes into child 2 and child 0 is taken as the flag; the
		            // else branch swaps the two.
		            if (firstLoad) {
		            	createContainer();
		                ((ViewGroup) contentRoot.getChildAt(2)).addView(container);
		            }
		            createAnimations(containerHeight);
		            flagAsset = "downflag.png";
		            loadFlagImage();
		            flagImage = (ImageView) contentRoot.getChildAt(0);
		        } else {
		            if (firstLoad) {
		            	createContainer();
		                ((ViewGroup) contentRoot.getChildAt(0)).addView(container);
		            }
		        	createAnimations(-containerHeight);
		            flagAsset = "upflag.png";
		            loadFlagImage();
		            flagImage = (ImageView) contentRoot.getChildAt(2);
		        }

		        // The panel's contents and clients are built only on a first load, then the host
		        // starts its show animation and the loop ends.
		        if (firstLoad) {
		            webView = new WebView(context);
		            webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		            // The page loads hidden until AdWebChromeClient sees progress 100.
		            webView.loadUrl(url);
		            webView.setVisibility(View.GONE);
		            container.addView(webView);

		            separator = new TextView(context);
		            RelativeLayout.LayoutParams separatorParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		            separator.setBackgroundColor(Color.BLACK);
		            // The 2 px black separator lies on the panel's top edge for a host below,
		            // bottom edge otherwise.
		            if (adLayout.getTop() > 0 && adLayout.getTop() != containerHeight) {
		                separatorParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		            } else {
		                separatorParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		            }
		            separator.setLayoutParams(separatorParam);
		            container.addView(separator);

		            progress = new ProgressBar(context);
		            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(30, 30);
		            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		            progress.setLayoutParams(progressParams);
		            container.addView(progress);

		            // Eight 200 ms frames loop every 1.6 s; a failed asset load leaves this path
		            // through the catch below.
		            AnimationDrawable progressAnimation = new AnimationDrawable();
		            BitmapDrawable refresh1 = AdDisplayUtil.assetDrawable(context, "refresh1.png");
		            BitmapDrawable refresh2 = AdDisplayUtil.assetDrawable(context, "refresh2.png");
		            BitmapDrawable refresh3 = AdDisplayUtil.assetDrawable(context, "refresh3.png");
		            BitmapDrawable refresh4 = AdDisplayUtil.assetDrawable(context, "refresh4.png");
		            BitmapDrawable refresh5 = AdDisplayUtil.assetDrawable(context, "refresh5.png");
		            BitmapDrawable refresh6 = AdDisplayUtil.assetDrawable(context, "refresh6.png");
		            BitmapDrawable refresh7 = AdDisplayUtil.assetDrawable(context, "refresh7.png");
		            BitmapDrawable refresh8 = AdDisplayUtil.assetDrawable(context, "refresh8.png");

		            progressAnimation.addFrame(refresh1, 200);
		            progressAnimation.addFrame(refresh2, 200);
		            progressAnimation.addFrame(refresh3, 200);
		            progressAnimation.addFrame(refresh4, 200);
		            progressAnimation.addFrame(refresh5, 200);
		            progressAnimation.addFrame(refresh6, 200);
		            progressAnimation.addFrame(refresh7, 200);
		            progressAnimation.addFrame(refresh8, 200);

		            progressAnimation.setOneShot(false);
		            progress.setIndeterminate(false);
		            progress.setIndeterminateDrawable(progressAnimation);
		            progressAnimation.start();
		            
		            webView.getSettings().setJavaScriptEnabled(true);
		            // Before 4.2 a page's script reaches every method of the bridge by reflection.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		            	webView.addJavascriptInterface(new AdJsBridge(context), "appmedia");
		            }
		            webView.setWebViewClient(new AdWebViewClient(context));
		            webView.setWebChromeClient(new AdWebChromeClient(progress, container));
		            
		        	adLayout.startAnimation(showAnim);
		            flagImage.setImageDrawable(flagDrawable);
		            break;
		        }

		        // Ad layout is back at banner height: drop the old container and build it again.
		        if ((adLayout.getBottom() - adLayout.getTop()) == 65) {
		            // With firstLoad reset, the loop runs again and takes the build path above.
		            firstLoad = true;
		            ViewGroup removeIn;
		            if (adLayout.getTop() > 0 && adLayout.getTop() != containerHeight) {
		                removeIn = (ViewGroup) contentRoot.getChildAt(2);
		            } else {
		                removeIn = (ViewGroup) contentRoot.getChildAt(0);
		            }
		            removeIn.removeView(container);
		            continue;
		        }

		        // Collapsing shows the opposite flag from expanding and plays hideAnim, which
		        // moves the host back by the same height.
		        if (adLayout.getTop() > 0 && adLayout.getTop() != containerHeight) {
		            flagAsset = "upflag.png";
		            loadFlagImage();
		            flagImage = (ImageView) contentRoot.getChildAt(0);
		        } else {
		            flagAsset = "downflag.png";
		            loadFlagImage();
		            flagImage = (ImageView) contentRoot.getChildAt(2);
		        }
		        flagImage.setImageDrawable(flagDrawable);
		        adLayout.startAnimation(hideAnim);
		        break;
		    }
			// Both animations exist after any pass, since createAnimations runs on each; the
			// listeners are set after the animation has been started.
			showAnim.setAnimationListener(new WebAdShowListener(this));
			hideAnim.setAnimationListener(new WebAdHideListener(this));
		} catch (IOException ioe) {
			// An asset failure escapes show as an unchecked throw, after the panel, web view,
			// separator and spinner are already attached.
			throw sneakyThrow(ioe);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
