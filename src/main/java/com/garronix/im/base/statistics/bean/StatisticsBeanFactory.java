/*
 * Creates a batch with a freshly stamped header and an empty mutable event list, ready for callers
 * to add events.
 */
package com.garronix.im.base.statistics.bean;

import java.util.ArrayList;

public class StatisticsBeanFactory {

    public static StatisticsBean createBean () {
        StatisticsBean deviceBean = new StatisticsBean();
        deviceBean.header = new StatisticsBean.StatisticsHeader();
        deviceBean.events = new ArrayList<StatisticsBean.StatisticsEvent>();
        return deviceBean;
    }
}
