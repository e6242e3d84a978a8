package cn.ralvotor.ad.model;

import java.util.Map;

/**
 * One element of a banner: its type (1 text, 2 image, else unknown), its parameters and its
 * bounds (left, top, right, bottom).
 */
public final class AdItem {
    private int   type;
    private Map   params;
    private int[] bounds;

    public AdItem(int type, Map params, int[] bounds) {
        this.type   = type;
        this.params = params;
        this.bounds = bounds;
    }

    public final int getType() {
        return type;
    }

    public final Map getParams() {
        return params;
    }

    public final int[] getBounds() {
        return bounds;
    }
}
