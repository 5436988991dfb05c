package com.garronix.im.btalk.util;

/**
 * Deep copies through Java serialization: the same clone as com.garronix.im.base.util.CopyUtil.
 */
public class CopyUtil extends com.garronix.im.base.util.CopyUtil {
}
