package com.evsafen.standardwormpex.application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static method (Application) that runs on the main thread in
 * StandardEvsafenApplication.onCreate; the generated ProvideMethod lists them.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnApplicationCreate {
}
