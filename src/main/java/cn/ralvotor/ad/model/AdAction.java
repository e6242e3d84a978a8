package cn.ralvotor.ad.model;

import java.util.Map;

/**
 * One action of an event: its name (such as "open") and its parameters (such as "target").
 */
public final class AdAction {
    private String name;
    private Map    params;

    public AdAction(String name, Map params) {
        this.name   = name;
        this.params = params;
    }

    public final String getName() {
        return name;
    }

    public final Map getParams() {
        return params;
    }
}
