/*
 * Base for an ad slot that keeps the raw ad items queued by addItem, a table of named events, a
 * position, the slot size and the construction context. Subclasses turn the queued items into
 * views in buildViews and attach them to a parent in show. Here both methods are empty, so a
 * subclass that overrides neither displays nothing.
 */
package cn.ralvotor.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import cn.ralvotor.ad.model.AdEvent;
import cn.ralvotor.ad.model.AdItem;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AdBase {
    private   String     slotId;
    protected Vector     items  = new Vector();
    protected Hashtable  events = new Hashtable();
    private   int        position;
    private   int        width;
    private   int        height;
    protected Context    context;

    public AdBase(Context c, String slotId, int width, int height) {
        this.context  = c;
        this.slotId   = slotId;
        this.width    = width;
        this.height   = height;
        this.position = 0;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void addItem(AdItem item) {
        items.add(item);
    }

    public final Hashtable getEvents() {
        return events;
    }

    /**
     * Returns null for an unknown name; a null name makes Hashtable throw NullPointerException.
     */
    public final AdEvent getEvent(String e) {
        AdEvent adEvent;
        if (events.containsKey(e)) {
            adEvent = (AdEvent) events.get(e);
        } else {
            adEvent = null;
        }
        return adEvent;
    }

    public void buildViews() {
    }

    public void show(Context c, ViewGroup parent) {
    }

}
