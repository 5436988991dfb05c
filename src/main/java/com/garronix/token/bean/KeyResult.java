/*
 * Jackson-bound result holding an int ret and a nested data object of three strings; both levels
 * ignore unknown JSON properties instead of failing deserialization.
 */
package com.garronix.token.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ret;
    public Data data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        public String key;
        public String sign;
        public String msg;
    }
}
