/*
 * Card content of an extended message: title, text, image and links.
 */
package com.garronix.im.base.jsonbean;

public class ExtendMessageEntity extends BaseResult {

    public String reacturl;
    public String title;
    public String desc;
    public String img;
    public String linkurl;
    /**
     * Defaults to true, so the bar shows unless a value turns it off; showas667 defaults to false.
     */
    public boolean showbar = true;
    public boolean auth;
    public boolean showas667 = false;

}
