/*
 * Builds a StatisticsEvent whose edata field is the Gson JSON of an EDataBean filled from the
 * arguments plus the global platform, app version and current user id, all read at call time.
 * edataex is stored twice, on the event itself and as d inside the JSON, while origin appears only
 * inside the JSON.
 */
package com.garronix.im.base.statistics.bean;

import com.garronix.im.base.statistics.transit.LogConfig;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.common.CommonConfig;

public class StatisticsEventFactory {

    private static StatisticsBean.StatisticsEvent createEvent () {
        StatisticsBean.StatisticsEvent statisticsEvent = new StatisticsBean.StatisticsEvent();
        return statisticsEvent;
    }

    public static StatisticsBean.StatisticsEvent createEvent(String eid, String origin, String edataex, String edatatype, long c_time) {

        StatisticsBean.StatisticsEvent event = createEvent();
        event.eid = eid;
        event.edataex = edataex;
        event.c_time = c_time;
        event.edatatype = edatatype;

        EDataBean edata = new EDataBean();
        edata.d = edataex;
        edata.o = origin;
        edata.p = LogConfig.platform;
        edata.t = edatatype;
        edata.v = Integer.toString(LogConfig.appVersion);
        edata.u = CommonConfig.currentUserId;

        event.edata = JsonUtils.getGson().toJson(edata);

        return event;

    }
}
