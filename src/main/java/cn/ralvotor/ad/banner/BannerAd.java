/*
 * Builds and shows a banner from the queued ad items, and buildViews must run before show.
 * buildViews turns each item into a text, image or default component, configures it and drops the
 * raw items. show asks each component for a view and places it at its bounds inside an absolute
 * layout. It adds a flag image when the click event opens in the current target, then hands the
 * result to a SlideAnimator that swaps it into the parent.
 */
package cn.ralvotor.ad.banner;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvotor.ad.model.AdEvent;
import cn.ralvotor.ad.model.AdItem;
import cn.ralvotor.ad.util.AdDisplayUtil;
import cn.ralvotor.ad.webview.AdComponent;
import cn.ralvotor.ad.webview.DefaultAdComponent;
import cn.ralvotor.ad.webview.ImageAdComponent;
import cn.ralvotor.ad.webview.TextAd;

import java.io.IOException;
import java.util.Vector;

public final class BannerAd extends AdBase {
	private Vector             views           = new Vector();
	private ImageView          flagImage;
	private Drawable           flagDrawable;
	private SlideAnimator      slide;
	private RelativeLayout     flagContainer;
	private float              density        = AdDisplayUtil.getDensity();
	private Context            showContext;

	public BannerAd(Context context, String slotId, int width, int height) {
		super(context, slotId, width, height);
	}

	@Override
	public final void buildViews() {
		int i = items.size();
		for (int j = 0; j < i; j++) {
			AdComponent adComponent;
			AdItem      item = (AdItem) items.get(j);
			// Type 1 gives a text ad, 2 an image ad, and any other value the default component.
			switch (item.getType()) {
				case 1:
					adComponent = new TextAd();
					break;
				case 2:
					adComponent = new ImageAdComponent();
					break;
				default:
					adComponent = new DefaultAdComponent();
					break;
			}
			try {
				// A component that fails to configure is logged and still added with whatever
				// state it reached.
				adComponent.configure(context, item.getParams());
			} catch (Exception e) {
				Log.e("AcmeAdAndroidSdk", e.toString());

			}
			adComponent.setBounds(item.getBounds());
			views.add(adComponent);
		}
		// Once cleared, a later buildViews call without new items adds nothing, while views keeps
		// what was built.
		items.clear();
	}

	@Override
	public final void show(Context c, ViewGroup parent) {
		showContext = c;
		LinearLayout      root = new LinearLayout(c);
		ViewGroup.LayoutParams      rootLayout     = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(rootLayout);

		AbsoluteLayout    adRoot           = new AbsoluteLayout(c);
		adRoot.setLayoutParams(rootLayout);
		int            index            =  0;
		int                viewCount        = views.size();

		while (index< viewCount) {
			AdComponent adItem = (AdComponent) views.get(index);
			View        thisView = adItem.createView(c);
			if (thisView != null) {
				int[] r = adItem.getBounds();
				int left, top, w, h;
				// Bounds are left, top, right and bottom, and when scaled each is divided by
				// density before width and height are taken. With density 1.5, the bounds 30, 60,
				// 330, 110 give left 20, top 40, width 200 and height 33.
				if (AdDisplayUtil.isDensityScaled()) {
					left = (int) (r[0] / density);
					top = (int) (r[1] / density);
					w = ((int) (r[2] / density)) - left;
					h = ((int) (r[3] / density)) - top;
				} else {
					left = r[0];
					top = r[1];
					w = r[2] - left;
					h = r[3] - top;
				}
				AbsoluteLayout.LayoutParams absoluteParam = new AbsoluteLayout.LayoutParams(w, h, left, top);
				AdEvent clickEvent = (AdEvent) events.get("click");
				// The flag path needs a click event whose first action is named open with a target
				// parameter of current, so the event must hold at least one action carrying a
				// target.
				if (clickEvent != null && clickEvent.getActions()[0].getName().equals("open") && ((String) clickEvent.getActions()[0].getParams().get("target")).equals("current")) {
					// Only the first component sets up the flag and adds adRoot to root; later
					// components just join adRoot at their own positions.
					if (index == 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, 15);
						flagImage = new ImageView(c);
						flagImage.setLayoutParams(params);
						flagImage.setAdjustViewBounds(true);
						flagImage.setScaleType(ImageView.ScaleType.FIT_XY);

						flagContainer = new RelativeLayout(c);
						RelativeLayout.LayoutParams flagLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						flagContainer.setLayoutParams(flagLayout);

						// A parent below the screen top gets the up flag above the ad. Otherwise
						// an empty flag container comes first and the down flag goes below.
						if (parent.getTop() > 0) {
							try {
								// If this asset fails to load, neither the ad view nor adRoot is
								// added in this branch.
								flagDrawable = AdDisplayUtil.assetDrawable(showContext, "upflag.png");
								flagImage.setImageDrawable(flagDrawable);

								root.addView(flagImage);
								thisView.setLayoutParams(absoluteParam);
								adRoot.addView(thisView);
								root.addView(adRoot);
								root.addView(flagContainer);
							} catch (IOException ioe) {
								ioe.toString();
							}
						} else {
							try {
								root.addView(flagContainer);

								thisView.setLayoutParams(absoluteParam);
								adRoot.addView(thisView);
								root.addView(adRoot);
								// Here adRoot is already in root when the asset loads, so a load
								// failure only leaves out the flag image.
								flagDrawable = AdDisplayUtil.assetDrawable(showContext, "downflag.png");
								flagImage.setImageDrawable(flagDrawable);
								root.addView(flagImage);
							} catch (IOException ioe) {
								ioe.toString();
							}
						}
					} else {
						thisView.setLayoutParams(absoluteParam);
						adRoot.addView(thisView);
					}
				} else {
					thisView.setLayoutParams(absoluteParam);
					adRoot.addView(thisView);
					// Without the flag, adRoot joins root once, at the first component; if that
					// component gives no view, adRoot is never attached.
					if (index == 0) {
						root.addView(adRoot);
					}
				}
			}
			index++;
		}
		// Each show makes a new animator, so the banner slides in over whatever the parent already
		// shows.
		slide = new SlideAnimator();
		slide.attach(root, parent);
	}
}
