// Stand-in for SoLoader's set-up inside Fresco (com.facebook.soloader, real jar): a Robolectric
// shadow of init(Context, int). The JVM has no app library directory to scan and no native
// library of Fresco to load, so init loads nothing; Fresco.initialize then runs under Robolectric.
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
