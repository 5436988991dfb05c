package com.garronix.im.btalk.view.floatview;

/**
 * What the floating window shows: its text, an optional icon and the scheme opened on click.
 */
public class FloatBean {
    private String text;
    private String scheme;
    private String icon;

    public static FloatBean of() {
        return new FloatBean();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
