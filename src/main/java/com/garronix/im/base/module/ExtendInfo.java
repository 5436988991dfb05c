package com.garronix.im.base.module;

/**
 * A group's ext (parsed by Gson): the chat toolbar setting (schedule icon, header icon with its scheme, looker role).
 */
public class ExtendInfo {
    private SettingBean setting;

    public SettingBean getSetting() {
        return setting;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

public static class SettingBean {
    private ScheduleIconBean scheduleIcon;
    private HeaderIconBean headerIcon;
    private int looker;

    public ScheduleIconBean getScheduleIcon() {
        return scheduleIcon;
    }

    public void setScheduleIcon(ScheduleIconBean scheduleIcon) {
        this.scheduleIcon = scheduleIcon;
    }

    public HeaderIconBean getHeaderIcon() {
        return headerIcon;
    }

    public void setHeaderIcon(HeaderIconBean headerIcon) {
        this.headerIcon = headerIcon;
    }

    public int getLooker() {
        return looker;
    }

    public void setLooker(int looker) {
        this.looker = looker;
    }


public static class HeaderIconBean {
    private String icon;
    private String scheme;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

}

public static class ScheduleIconBean {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

}
}

}
