/*
 * Note message: type, bu, a free-form data map, an IP and a URL.
 */
package com.garronix.im.base.jsonbean;

import java.util.Map;

public class NoteMsgJson extends BaseResult{
    public String type;
    public String bu;
    public Map<String,Object> data;
    public String ip;
    public String url;
}
