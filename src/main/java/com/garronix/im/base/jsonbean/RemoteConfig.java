/*
 * Remote config reply listing key, value and version items, and EmotionItem holds only an HTTP
 * URL.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class RemoteConfig extends BaseJsonResult {

    public List<ConfigItem> data;

    public static class ConfigItem {
        public String key;
        public String value;
        public String version;
    }
    public static class EmotionItem{
        public String httpUrl;
    }
}
