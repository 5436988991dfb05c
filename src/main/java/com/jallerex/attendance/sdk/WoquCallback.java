/*
 * Hooks the host app supplies: WoquSdk reads identity, token, headers and parameters from them and
 * reports errors and location requests through them.
 */
package com.jallerex.attendance.sdk;

import java.util.Map;

public interface WoquCallback {
    public void errorCallback();
    public void locationCallback(WQJSCallBack wqjsCallBack);

    public String companyId();

    public String employeeId();

    public String token();

    public Map<String, String> headers();

    public Map<String, String> parameters();
}
