/*
 * Holds the permission string used to receive push messages, as
 * Manifest.permission.MIPUSH_RECEIVE.
 */
package com.garronix.im.btalk;

public final class Manifest {

    public static final class permission {

        /**
         * 小米推送
         */
        public static final String MIPUSH_RECEIVE = "com.garronix.sharp.android.permission.MIPUSH_RECEIVE";
    }
}
