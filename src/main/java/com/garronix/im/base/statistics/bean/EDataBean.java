package com.garronix.im.base.statistics.bean;

/**
 * Gson serializes these fields by name into StatisticsEvent.edata, so renaming one changes the
 * JSON keys.
 */
public class EDataBean {
    String d; //额外信息
    String o; //用以区分来源，可以是activity,可以是模块名称，这是提供给服务器端统计用的
    String p;  //打印日志的平台
    String t; //额外数据类型
    String u; //用户id
    String v; //app版本
}
