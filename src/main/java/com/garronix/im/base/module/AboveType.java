/*
 * Int codes 1 to 5 that AboveMessageBean.getBean switches on to choose a preset.
 */
package com.garronix.im.base.module;

public class AboveType {
    public final static int PERSOEN = 1;
    public final static int PREVIEW = 2;

    public final static int NOTICE = 3;
    public final static int SCHEDULE = 4;
    public final static int AVROOM = 5;
}
