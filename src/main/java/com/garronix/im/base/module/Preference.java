/*
 * Stores a user's login and session details as public fields; strings default to empty rather than
 * null, and both timestamps start at 0.
 */
package com.garronix.im.base.module;

public class Preference extends BaseModel {
    public String userId = "";
    public String password = "";
    public String fullName = "";
    public String mobile = "";
    public String prenum = "";//手机前缀
    public String email = "";
    public boolean isRememberMe = true;
    public String session = "";
    public boolean isMerchants;
    public long recentLoginTime = 0;//最近一次登录时间
    public long latestUpdateDeptTime = 0;//最近一次全量更新组织架构数据的时间
    public String qvt = "";

}
