/*
 * Public-field settings holder. skipVersion starts at 0 and buddyPrivacySettingType at the string
 * 0; the rest start at null or 0.
 */
package com.garronix.im.base.module;

public class ExtConfig extends BaseModel {
    public String usertype;
    public String capability; //能力值
    public int skipVersion = 0; //跳版本号
    public String buddyPrivacySettingType = "0";
    public String buddyPrivacySettingAnswer;
    public long FriendRequestTime;
    public String buddyPrivacySettingQuestion;
}
