/*
 * Login reply holding the user id, token, name, employee id, phone and login type.
 */
package com.garronix.im.base.jsonbean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Jackson skips unknown JSON properties instead of failing, so extra server fields don't break
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult implements Serializable {
    public String uid;
    public String token;
    public String cnName;
    public String employeeId;
    public String mobilePhone;
    public String loginType;

    @Override
    public String toString() {
        // loginType is left out of this text.
        return "{" +
                "uid:" + uid +
                ",cnName:" + cnName +
                ",token:" + token +
                ",mobilePhone:" + mobilePhone +
                ",employeeId:" + employeeId +
                "}";
    }
}
