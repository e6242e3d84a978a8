package cn.ralvotor.ad.webview;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * One element of a banner, configured from an item's parameters and placed at its bounds.
 */
public abstract class AdComponent {
	private int[] bounds;

	/** The element's view, or null where it shows nothing. */
	public abstract View createView(Context context);

	public abstract void configure(Context context, Map p) throws Exception;

	public final void setBounds(int[] bounds) {
		this.bounds = bounds;
	}

	public final int[] getBounds() {
		return bounds;
	}
}
