package android.app.mia;

import android.content.Context;

public class MiaInterface {

    /**
     * Keys that the control methods pass to setSettingsSystem; keep each key paired with its
     * method.
     */
    private static final String CONTROL_INSTALL = "mia_control_install";
    private static final String CONTROL_SCREENSHOT = "mia_control_screenshot";
    private static final String CONTROL_BLUETOOTH = "mia_control_bt";
    private static final String CONTROL_WIFI = "mia_control_wifi";
    private static final String CONTROL_LOCATION = "mia_control_gps";
    private static final String CONTROL_APN = "mia_control_apn";//移动网络

    public MiaInterface(Context context) {

    }

    public void UnInstall(String pkg) {
        return;

    }

    public void Reset() {
        return;
    }

    public void Reboot() {
        return;
    }

    /**
     * Returns -1 without installing anything.
     */
    public int InstallApp(String pkgFile) {
        return -1;
    }

    public void setLocation(boolean enable) {
        return;
    }

    public void setMobliteData(boolean enable) {
        return;
    }
    
    public boolean setOnlyCharging(boolean Enable) {
        return false;
    }
    
    public void controlInstall(boolean control) {
        setSettingsSystem(CONTROL_INSTALL, control);
    }
    
    public void controlScreenshot(boolean control) {
        setSettingsSystem(CONTROL_SCREENSHOT, control);
    }
    
    public void controlBluetooth(boolean control) {
        setSettingsSystem(CONTROL_BLUETOOTH, control);
    }
    
    public void setControlWifi(boolean control) {
        setSettingsSystem(CONTROL_WIFI, control);
    }

    public void controlAPN(boolean control) {
        setSettingsSystem(CONTROL_APN, control);
    }

    public void setControlLocation(boolean control) {
        setSettingsSystem(CONTROL_LOCATION, control);
    }
    
    public void allowTFcard(boolean allow) {
    }
    
    public void allowCamera(boolean allow) {
    }

    /**
     * Empty body, so every control method above changes nothing.
     */
    public void setSettingsSystem(String name, boolean allowed) {
    }
    /**
     * Always returns -1 and ignores defValue, so an unset key looks the same as a stored one.
     */
    public int getSettingsSystem(String name, int defValue) {
	return -1;
    }
}
