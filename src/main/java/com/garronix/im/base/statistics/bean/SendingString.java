/*
 * Holds a text payload alongside fixed type "iOS" and version "1" fields.
 */
package com.garronix.im.base.statistics.bean;

public class SendingString {
    public final String t = "iOS";
    public final String v = "1";
    public String text;

    public SendingString(String text) {
        this.text = text;
    }
}
