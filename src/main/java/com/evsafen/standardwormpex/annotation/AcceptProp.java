/*
 * Marks a field or method to receive a property, with optional name, default and release-mode
 * encryption; CLASS retention keeps it out of runtime reflection.
 */
package com.evsafen.standardwormpex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface AcceptProp {

    // Sentinel for defaultValue, letting tools tell an unset default apart from a real one.
    String NOTHING_DEFAULT_VALUE = "#*AcceptPropNothingDefaultValue#*";

    String name() default "";

    String defaultValue() default NOTHING_DEFAULT_VALUE;

    /**
     * 发布模式下是否加密
     */
    boolean encryptRelease() default false;

}
