package cn.ralvotor.ad.webview;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * An element of a type that this library does not know: it shows nothing.
 */
public final class DefaultAdComponent extends AdComponent {

	@Override
	public final View createView(Context context) {
		return null;
	}

	@Override
	public final void configure(Context context, Map p) {
	}
}
