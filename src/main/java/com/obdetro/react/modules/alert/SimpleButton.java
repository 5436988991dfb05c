package com.obdetro.react.modules.alert;

/**
 * A button of an AlertView: its title and the position its caller gave it.
 */
public class SimpleButton {
    private final int position;
    private final String title;

    public SimpleButton(int position, String title) {
        this.position = position;
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
