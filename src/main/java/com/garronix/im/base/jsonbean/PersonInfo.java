/*
 * User profile reply with a success flag, status and message, and the profile itself in data.
 */
package com.garronix.im.base.jsonbean;

/**
 * @ClassName: PersonInfo
 * @Description: 用户信息实体类
 */
public class PersonInfo {
    public boolean ret;
    public String status;
    public String msg;
    public Info data;

    /**
     * All fields, dates and the enable flag included, are held as plain strings, and nothing here
     * parses them.
     */
    public static class Info {
        public String dept_leverl1;
        public String job_code;
        public String manager;
        public String pra2hc_date;
        public String vp;
        public String userName;
        public String hire_type;
        public String dept_leverl4;
        public String leave_date;
        public String dept_code;
        public String sex;
        public String department;
        public String enable;
        public String dept_leverl3;
        public String join_date;
        public String dept_leverl2;
        public String managerUserName;
        public String hrbp;
        public String job;
        public String orgunit;
        public String code;
        public String cn;
        public String probation_date;
        public String location;
        public String managerEmail;
        public String telphone;
        public String dept_leverl5;
        public String vp_email;
        public String email;
    }

}
