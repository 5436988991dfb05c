package com.evsafen.sdk.uelog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the one static no-arg method that picks the UELog implementation.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface UELogImplSelect {
    enum Impl {
        BLog, Old, ShopOld
    }
}
