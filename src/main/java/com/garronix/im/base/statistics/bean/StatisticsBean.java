/*
 * Defines the batch sent as one statistics upload: a header stamped with platform, app version and
 * user id, plus a list of events, each carrying a JSON edata string built by
 * StatisticsEventFactory. The nested constant classes supply event ids, data-type codes and text
 * labels that callers put into those events. toString of the batch and of each event print only
 * the edata JSON, which is what the queue debug logs show.
 */
package com.garronix.im.base.statistics.bean;

import com.garronix.im.base.statistics.transit.LogConfig;
import com.garronix.im.common.CommonConfig;

import java.io.Serializable;
import java.util.List;

public class StatisticsBean implements Serializable {
    public StatisticsHeader header;
    public List<StatisticsEvent> events;

    /**
     * Each field is read once when the header is constructed, so LogConfig and CommonConfig must
     * be set before beans are created; a header built before login keeps whatever user id was
     * current then.
     */
    public static class StatisticsHeader implements Serializable {
        public final String p = LogConfig.platform;
        public final String v = Integer.toString(LogConfig.appVersion);
        public final String u = CommonConfig.currentUserId;
    }

    /**
     * One recorded metric; eid is taken from EId, edatatype from DataType, and c_time is whatever
     * time value the caller passes to the factory.
     */
    public static class StatisticsEvent implements Serializable {
        /**
         * Final, so every event serializes with etype 4.
         */
        public final int etype = 4;
        public String eid;     //事件id
        public String edata;   //json string    用以记录event内容
        public String edataex; //用于double 存数据
        public String edatatype; //类型
        public long c_time;


        /**
         * Returns just the JSON payload, so a printed list of events shows their edata strings.
         */
        @Override
        public String toString() {
            return  edata;
        }
    }

    /**
     * Codes passed as edatatype, which StatisticsEventFactory also copies into the t field of the
     * edata JSON.
     */
    public static final class DataType {
        public static final String COUNT = "1";
        public static final String TAKE_TIME = "2";
    }

    /**
     * Event id strings: 10001 to 10015 form one consecutive range and the 900xx ids another, where
     * the count and time ids for the same subject differ in the last digit, such as 90010 and
     * 90011.
     */
    public static final class EId {

        public static final String Loginkey = "10001";
        public static final String LoginAllDone = "10002";
        public static final String GetServerTime = "10003";
        public static final String GetHistory = "10004";
        public static final String UpdateGroupList = "10005";
        public static final String GetPushToken = "10006";
        public static final String UpdateMyCard = "10007";
        public static final String GetOrganization = "10008";
        public static final String GetContactList = "10009";
        public static final String SocketConnect = "10010";
        public static final String JoinGroup = "10011";
        public static final String BGLoginAllDone = "10012";
        public static final String AddRobotUser = "10013";
        public static final String DelRobotUser = "10014";
        public static final String UpdateNumList = "10015";


        public static final String ACTIVITY_COUNT = "90010";
        public static final String ACTIVITY_STAY_TIME = "90011";

        public static final String GROUP_CHAT_COUNT = "90050";



        public static final String CRASH_LOG = "90040";

        public static final String SERVICE_START_COUNT = "90060";
        public static final String SERVICE_STAY_TIME = "90061";

        @Deprecated
        public static final String FRAGMENT_COUNT = "90020";
        @Deprecated
        public static final String FRAGMENT_STAY_TIME = "90021";
    }

    /**
     * Text labels named after the EId entries; labels are not unique, since ACTIVITY_COUNT and
     * FRAGMENT_COUNT hold the same string.
     */
    public static final class DataEx {
        public static final String LoginAllDone = "LoginAllDone";
        public static final String Loginkey = "Loginkey";
        public static final String GetServerTime = "GetServerTime";
        public static final String GetHistory = "GetHistory";
        public static final String UpdateGroupList = "UpdateGroupList";
        public static final String GetPushToken = "GetPushToken";
        public static final String UpdateMyCard = "UpdateMyCard";
        public static final String GetOrganization = "GetOrganization";
        public static final String GetContactList = "GetContactList";
        public static final String SocketConnect = "SocketConnect";
        public static final String JoinGroup = "JoinGroup";
        public static final String BGLoginAllDone = "BGLoginAllDone";
        public static final String AddRobotUser = "AddRobotUser";
        public static final String DelRobotUser = "DelRobotUser";
        public static final String UpdateNumList = "UpdateNumList";

        public static final String GROUP_CHAT_COUNT = "GROUP CHAT COUNT";

        public static final String ACTIVITY_COUNT = "VISIT COUNT:";
        public static final String ACTIVITY_STAY_TIME = "STAY TIME(ms):";

        @Deprecated
        public static final String FRAGMENT_COUNT = "VISIT COUNT:";
        @Deprecated
        public static final String FRAGMENT_STAY_TIME = "STAY TIME(ms):";

        public static final String SERVICE_START_COUNT = "START SERVICE COUNT:";
        /**
         * Differs from ACTIVITY_STAY_TIME only by the space before "(ms)", so the two labels do
         * not compare equal.
         */
        public static final String SERVICE_STAY_TIME = "STAY TIME (ms):";

        public static final String CRASH_LOG = "CRASH LOG";
    }

    /**
     * Builds "[" plus each event's edata followed by a newline plus "]"; with two events the
     * result is "[e1\ne2\n]", and an empty list gives "[]".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");

        for (StatisticsEvent e : events) {
            stringBuilder.append(e.toString() + "\n");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
