package cn.ralvotor.ad.bridge;

import android.content.Context;

/**
 * The "appmedia" JavaScript interface of the web ads' pages.
 */
public final class AdJsBridge {
    private Context context;

    public AdJsBridge(Context context) {
        this.context = context;
    }
}
