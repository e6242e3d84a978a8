package cn.ralvotor.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The display's metrics and the ads' shared display settings.
 */
public final class AdDisplayUtil {
    /** Colour of text ads; 0 leaves them white. */
    public static int textColor = 0;

    private static AdDisplayUtil instance = new AdDisplayUtil();

    public static AdDisplayUtil getInstance() {
        return instance;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    /** True where the display's density is not the baseline one, so bounds are scaled. */
    public static boolean isDensityScaled() {
        return metrics().densityDpi != DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** An image from the app's assets; its stream is closed once it is read. */
    public static BitmapDrawable assetDrawable(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            return new BitmapDrawable(in);
        } finally {
            in.close();
        }
    }

    public final void onWebAdClosed() {
        Log.i("AcmeAdAndroidSdk", "web ad closed");
    }
}
