package com.evsafen.sdk.bean.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the gid request: ret tells success, data holds the gid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GidResult {
    public boolean ret;
    public DeviceIdData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeviceIdData {
        public String gid;
    }
}
