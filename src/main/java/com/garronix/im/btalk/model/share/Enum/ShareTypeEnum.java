/*
 * Media categories that getUriType assigns to each shared item.
 */
package com.garronix.im.btalk.model.share.Enum;

public enum ShareTypeEnum {
    VIDEO,
    IMAGE,
    TEXT,
    LINK,
    FILE
}
