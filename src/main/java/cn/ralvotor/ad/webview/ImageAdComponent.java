package cn.ralvotor.ad.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.ralvotor.ad.util.AdDisplayUtil;

import java.util.Map;

/**
 * An image element: the asset that its "c" parameter names, shown in an ImageView.
 */
public final class ImageAdComponent extends AdComponent {
	private Bitmap image;

	@Override
	public final View createView(Context context) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(image);
		return view;
	}

	@Override
	public final void configure(Context context, Map p) throws Exception {
		image = AdDisplayUtil.assetDrawable(context, (String) p.get("c")).getBitmap();
	}
}
