package cn.ralvotor.ad.model;

/**
 * What a banner does on an event such as "click": its actions, in order.
 */
public final class AdEvent {
    private AdAction[] actions;

    public AdEvent(AdAction... actions) {
        this.actions = actions;
    }

    public final AdAction[] getActions() {
        return actions;
    }
}
