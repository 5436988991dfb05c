/*
 * Holds local user settings for message sound, vibration, push and auto-login, all on by default,
 * plus a font size mode that starts at 2; toString prints every field.
 */
package com.garronix.im.base.module;

public class Profile extends BaseModel {
    public boolean turnOnMsgSound=true;//设置是否打开新消息提示音
    public boolean turnOnMsgShock=true;//设置是否打开新消息震动提示
    public boolean isTurnOnPush = true;//是否打开推送
    public boolean isAutoLogin=true;//设置是否自动登录
    //调节字体，默认2
    public int fontSizeMode = 2;


    @Override
    public String toString() {
        return "Profile{" +
                "turnOnMsgSound=" + turnOnMsgSound +
                ", turnOnMsgShock=" + turnOnMsgShock +
                ", isTurnOnPush=" + isTurnOnPush +
                ", isAutoLogin=" + isAutoLogin +
                ", fontSizeMode=" + fontSizeMode +
                '}';
    }
}
