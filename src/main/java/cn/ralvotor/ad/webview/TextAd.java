/*
 * A text ad component. configure reads the text, size, color and style from the item's parameters.
 * createView builds a translucent gradient box with that text centered and a small italic credit
 * line at the bottom right.
 */
package cn.ralvotor.ad.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.util.AdDisplayUtil;

import java.util.Map;

public final class TextAd extends AdComponent {
	private String text;

	private int    textSize;

	private boolean bold         = false;

	private boolean italic       = false;

	/**
	 * Static, so configuring any TextAd sets the color for every TextAd view created afterwards.
	 */
	private static int    textColor    = Color.WHITE;

	public TextAd() {
	}

	@Override
	public final View createView(Context context) {
		RelativeLayout res = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView view = new TextView(context);
		int style;
		if (bold && italic) {
			style = Typeface.BOLD_ITALIC;
		} else if (bold) {
			style = Typeface.BOLD;
		} else if (italic) {
			style = Typeface.ITALIC;
		} else {
			style = Typeface.NORMAL;
		}
		view.setTypeface(view.getTypeface(), style);
		view.setTextColor(textColor);
		// TextView reads this size in scaled pixels.
		view.setTextSize(textSize);
		view.setText(text);
		view.setPadding(10, 0, 10, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setGravity(Gravity.LEFT);
		view.setLayoutParams(params);
		res.addView(view);
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView poweredBy = new TextView(context);
		poweredBy.setTextColor(textColor);
		poweredBy.setTextSize(10);
		poweredBy.setTypeface(poweredBy.getTypeface(), Typeface.ITALIC);
		poweredBy.setText("Ads by Acme");
		poweredBy.setPadding(0, 0, 3, 3);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poweredBy.setLayoutParams(adParams);
		res.addView(poweredBy);

		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.WHITE, Color.GRAY });
		grad.setBounds(0, 0, 320, 50);
		grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		res.setBackgroundDrawable(grad);
		// Alpha 80 of 255 makes the gradient mostly see-through.
		res.getBackground().setAlpha(80);
		return res;
	}

	@Override
	public final void configure(Context context, Map p) {
		// Trims the c parameter and keeps at most 20 characters: a missing value gives an empty
		// string, and a 25-character text keeps its first 20.
		text   = ((p.get("c") == null)?"":((((String)p.get("c")).trim().length() <= 20)?((String)p.get("c")).trim():((String)p.get("c")).trim().substring(0, 20)));
		String fontSize = (String) p.get("fs");
		if (fontSize != null) {
			// A non-numeric fs throws NumberFormatException, which BannerAd logs; an fs of 0 or a
			// missing fs falls back to 14.
			textSize = Integer.parseInt(fontSize);
			if (textSize == 0) {
				textSize = 14;
			}
		} else {
			textSize = 14;
		}

		// A shared color of 0 is read as unset and gives white.
		if (AdDisplayUtil.textColor == 0) {
			textColor = Color.WHITE;
		} else {
			textColor = AdDisplayUtil.textColor;
		}

		String fontStyle = (String) p.get("fa");
		// The letters b and i anywhere in fa switch on bold and italic, so bi gives bold italic;
		// an empty or missing fa keeps the false defaults.
		if (fontStyle != null && fontStyle.length() > 0) {
			bold   = fontStyle.indexOf("b") >= 0;
			italic = fontStyle.indexOf("i") >= 0;
		}
	}
}
