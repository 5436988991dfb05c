/*
 * Sets the status bar color and whether its icons are drawn dark. setStatusBarLightMode detects
 * the ROM by reading system properties through the getprop command. It then picks a MIUI path, a
 * Flyme path that toggles a vendor flag on the window attributes by reflection, or the stock
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag. Failures in reflection and property reads are swallowed
 * and fall back to false or to default values.
 */
package com.evsafen.sdk.preview.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class StatusBarUtil {
    public static void setStatusBackgroudColor(int colorRes, Activity activity) {
        // colorRes is resolved as a color resource, not a color value. setStatusBarColor requires
        // API 21.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * The darkmode argument is passed unchanged to each path as its light-mode flag, where true
     * sets the dark-icon bit.
     */
    public static void setStatusBarLightMode(Window window, boolean darkmode) {
        if (checkIsMiuiRom()) {
            MIUISetStatusBarLightMode(window, darkmode);
        } else if (checkIsMeizuRom()) {
            FlymeSetStatusBarLightMode(window, darkmode);
        } else {
            nativeSetStatusLightMode(window, darkmode);
        }
    }




    /**
     * Sets or clears only the light-status-bar bit and keeps every other system UI visibility flag
     * as it was.
     */
    private static void nativeSetStatusLightMode(Window window,boolean lightmode){
        int ui = window.getDecorView().getSystemUiVisibility();
        int newUi = ui;
        if(lightmode){
            newUi = ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            newUi = ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(newUi);
}
    /**
     * Reads the flag bit from the static field and the current flags from the instance, then
     * writes them back through setAttributes. Returns false for a null window or when either field
     * is absent.
     */
    private static boolean FlymeSetStatusBarLightMode(Window window, boolean lightmode){
        boolean res = true;
        if(window != null){
            try{
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(layoutParams);
                if(lightmode){
                    value |= bit;
                }else{
                    value &= ~bit;
                }
                meizuFlags.setInt(layoutParams,value);
                window.setAttributes(layoutParams);
            }catch (Exception e) {
                res = false;
            }
        }else{
            res = false;
        }
        return res ;
    }

    private static boolean MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        // For MIUI 7 or later the stock flag path is used after enabling system bar backgrounds
        // and clearing translucent status, which the light flag needs. Older MIUI uses the vendor
        // setExtraFlags method.
        if(isMiUIV7OrAbove()){
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_STATUS);
                nativeSetStatusLightMode(window,darkmode);
                return  true;
        }else{
            boolean res = false;
            if(window != null){
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(darkmode){
                    // setExtraFlags takes a value and a mask: passing the flag as the value sets
                    // it, and passing 0 with the same mask clears it.
                    setExtraFlags.invoke(window,darkModeFlag,darkModeFlag);
                }else{
                    setExtraFlags.invoke(window,0,darkModeFlag);
                }
                 res = true;
            }catch (Exception e){
             }
          }
            return res;
        }
    }

    private static boolean checkIsMiuiRom(){
        // Any non-empty getprop output counts as MIUI.
        String romName = StatusBarUtil.getSystemProperty("ro.miui.ui.version.name");
        if(TextUtils.isEmpty(romName)){
            return false;
        }else{
         return true;
        }
    }
    private static boolean checkIsMeizuRom(){
        String meizuFlag = getSystemProperty("ro.build.display.id");
        if(TextUtils.isEmpty(meizuFlag)){
           return false;
        }
        // Matches flyme in the display id in any letter case.
        if(meizuFlag.contains("flyme")||meizuFlag.toLowerCase().contains("flyme")){
            return  true;
        }else{
            return false;
        }
    }

    private static boolean isMiUIV7OrAbove(){
        // Above Android 7.1 the version code is read through SystemProperties reflection with 0 as
        // the default, and the comparison is returned directly. Only an exception, or an older
        // release, falls through to reading build.prop in the system root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                int versionCode = Integer.parseInt(getSystemProperty("ro.miui.ui.version.code", "0"));
                return versionCode >= 7;
            } catch (Exception e) {

            }
        }

        try (FileInputStream fis = new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop"))) {
            Properties pro = new Properties();
            pro.load(fis);
            String miuiVersionCode = pro
                    .getProperty("ro.miui.ui.version.code", null);
            if (null != miuiVersionCode) {
                if (Integer.parseInt(miuiVersionCode) >= 7) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Runs getprop with the key as a separate process and returns its first output line, or null
     * on an I/O failure. Callers use TextUtils.isEmpty, so both empty output and null count as
     * absent.
     */
    private static String getSystemProperty(String key){
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * Calls the hidden SystemProperties.get by reflection, and any failure returns defaultValue.
     */
    private static String getSystemProperty(String property,String defaultValue) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, property, defaultValue);
        } catch (Exception e) { }
        return defaultValue;
    }
}
