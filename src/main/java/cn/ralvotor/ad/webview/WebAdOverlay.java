/*
 * Opens a web ad in a white panel that slides in where the banner was. show hides the host banner
 * and adds the panel to the host's parent, at the bottom or top edge depending on where the host
 * sits. It fills the panel with a flag image, a web view loading the URL and a frame-animated
 * spinner. The web view stays hidden until AdWebChromeClient reports full progress.
 */
package cn.ralvotor.ad.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ralvotor.ad.bridge.AdJsBridge;
import cn.ralvotor.ad.util.AdDisplayUtil;

import java.io.IOException;

public final class WebAdOverlay extends RelativeLayout {

    private        String           url;
    private        RelativeLayout.LayoutParams    containerParams;
    Context        context     = null;
    RelativeLayout hostLayout  = null;

    private        View             hostView;
    RelativeLayout parentLayout;
    WebView        webView;
    /**
     * Static, so every overlay shares one panel reference and each show replaces it.
     */
    static        RelativeLayout   container;
    private        static int      containerHeight;

    ImageView      flagImage;
    ProgressBar    progress;
    String         flagAsset = "";
    Drawable       flagDrawable;
    Animation      closeAnim;
    private        Animation        openAnim;

    public WebAdOverlay(Context c, String url, View anchor) {
        super(c);
        this.url = url;
        context = c;
        hostView = anchor;
    }

    /**
     * f is in units of the panel's own height: +1 starts the open animation one panel height below
     * its place and slides it up, and -1 does the same from above. The close animation runs the
     * reverse.
     */
    private void createAnimations(float f) {
        openAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, f, Animation.RELATIVE_TO_SELF, 0);
        openAnim.setDuration(1200);
        closeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, f);
        closeAnim.setDuration(1200);
    }

    final void loadFlagImage() {
        try {
            flagDrawable = AdDisplayUtil.assetDrawable(context, this.flagAsset);
        } catch (IOException ioe) {
            ioe.toString();
        }
    }

    public final void show() {
        // Screens under 600 px tall get a panel of three quarters of the height, others half: 480
        // gives 360, 800 gives 400.
        if (AdDisplayUtil.getScreenHeight() < 600) {
            WebAdOverlay.containerHeight = AdDisplayUtil.getScreenHeight() * 3 / 4;
        } else {
            WebAdOverlay.containerHeight = AdDisplayUtil.getScreenHeight() * 1 / 2;
        }
        // The host must be a RelativeLayout whose parent is also one, or these casts throw
        // ClassCastException.
        hostLayout = (RelativeLayout) hostView;
        parentLayout = (RelativeLayout) hostView.getParent();
        this.containerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, WebAdOverlay.containerHeight);
        // A host below the screen top puts the panel at the bottom edge, otherwise at the top.
        if (hostLayout.getTop() > 0) {
                this.containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            this.containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        container = new RelativeLayout(context);
        container.setLayoutParams(this.containerParams);
        container.setId(1);
        container.setBackgroundColor(Color.WHITE);
        parentLayout.addView(container);
        if (hostLayout.getTop() > 0) {
            // The sign picks the side the panel slides from, matching the edge it was aligned to,
            // with the down flag for a bottom panel and the up flag for a top one.
            createAnimations(+1);
                    this.flagAsset = "downflag.png";
                    loadFlagImage();
                } else {
                    createAnimations(-1);
                    this.flagAsset = "upflag.png";
                }
        // Loads the flag for whichever asset name was picked above.
        loadFlagImage();

        flagImage = new ImageView(context);
        RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 30);

        // The flag sits on the panel edge that faces the screen middle: top for a bottom panel,
        // bottom for a top panel.
        if (this.flagAsset.equals("downflag.png")) {
                    flagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (this.flagAsset.equals("upflag.png")) {
                    flagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
        flagImage.setLayoutParams(flagParams);
        // The web view's BELOW or ABOVE rule refers to id 10001, so the two must stay in step.
        flagImage.setId(10001);
        container.addView(flagImage);
        flagImage.setAdjustViewBounds(true);
        flagImage.setScaleType(ImageView.ScaleType.FIT_XY);
        flagImage.setImageDrawable(flagDrawable);
        flagImage.setOnClickListener(new OverlayClickListener(this));

                webView = new WebView(context);
                RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                // The web view fills the panel on the far side of the flag.
                if (hostLayout.getTop() > 0) {
                    webParams.addRule(RelativeLayout.BELOW, 10001);
                } else {
                    webParams.addRule(RelativeLayout.ABOVE, 10001);
                }
                webView.setLayoutParams(webParams);
                // Loading starts while the view is hidden; AdWebChromeClient shows it once
                // progress reaches 100.
                webView.loadUrl(this.url);
                webView.setVisibility(View.GONE);
                container.addView(webView);

                progress = new ProgressBar(context);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(30, 30);
                progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                progress.setLayoutParams(progressParams);
                container.addView(progress);

        try {
            // Eight frames of 200 ms loop every 1.6 s. If any asset fails to load, no frame is
            // added, the error is logged and the bar keeps its default drawable.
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
        } catch (IOException ioe) {
            Log.e("AcmeAdAndroidSdk", ioe.getMessage());
        }
        // The host banner is hidden and the panel slides in from its edge over 1.2 s.
        hostLayout.setVisibility(View.GONE);
        container.startAnimation(openAnim);
        flagImage.setImageDrawable(flagDrawable);
        webView.getSettings().setJavaScriptEnabled(true);
        // Before 4.2 a page's script reaches every method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AdJsBridge(context), "appmedia");
        }
        webView.setWebViewClient(new AdWebViewClient(context));
        webView.setWebChromeClient(new AdWebChromeClient(progress, container));
        openAnim.setAnimationListener(new OverlayOpenListener(this));
        // closeAnim is built and given its listener here but is not started in this method.
        this.closeAnim.setAnimationListener(new OverlayCloseListener(this));
    }
}
