package com.jallerex.attendance.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One header button as the page sends it to setOptionButtons (read from JSON by Gson): a name or
 * an icon to show, and either an action ("callback" answers with key, "refresh", "web_view" opens
 * url) or, with no action, the sub-buttons shown as a popup menu.
 */
public class WebviewButton implements Serializable {
    private String key;
    private String name;
    private String icon;
    private String actionType;
    private String url;
    private List<WebviewButton> menus;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public List<WebviewButton> getMenus() {
        return menus;
    }
}
