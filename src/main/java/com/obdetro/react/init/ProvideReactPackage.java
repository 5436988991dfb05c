package com.obdetro.react.init;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ReactPackage that every React host gets; the generated ProvideClass lists them under
 * this annotation, in order.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ProvideReactPackage {
}
