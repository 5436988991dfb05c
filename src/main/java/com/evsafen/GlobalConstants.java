/*
 * Key names for privacy entries in the environment map and in preferences.
 */
package com.evsafen;

/**
 * Description: 公共常量
 */
public class GlobalConstants {

    public static final String PRIVACY_IS_ENABLE = "PRIVACY_IS_ENABLE";
    public static final String PRIVACY_USER_AGREED = "PRIVACY_USER_AGREED";
}
