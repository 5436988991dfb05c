package com.garronix.im.base.module;

/**
 * The reference (quoted message) part of a text message's ext.
 */
public class ExtTextRefer {

    /**
     * The quoted message.
     */
    public static class Refer {
    }
}
