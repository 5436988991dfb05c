/*
 * Holds one calendar schedule: identifiers, start, end, update, loop and deadline times as longs,
 * descriptive strings, int flags and a list of Members. Each Members entry pairs a member UID with
 * an operate state, a member type and optional UserInfo, and getName picks a name from those. The
 * class has only accessors and does no checks, so a value such as an endTime before startTime is
 * stored as given.
 */
package com.garronix.im.base.module;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UserInfo;

import java.util.List;

public class CalendarScheduleBean {
    private int calendarId;
    /**
     * Kept as an int rather than a boolean, and this class attaches no meaning to its values.
     */
    private int isFullDay;
    private String scheduleCode;
    private long id;
    /**
     * The time fields are plain longs with no unit or range checks. They hold whatever unit the
     * supplier uses.
     */
    private long startTime;
    private long updateTime;
    private long loopEndTime;
    private String title;
    private String loopType;
    private long loopStartTime;
    /**
     * pushCard and state are raw ints, stored exactly as received.
     */
    private int pushCard;
    private String description;
    private long endTime;
    private String owner;
    private String position;
    private int state;
    private String mucRoomId;
    private long deadline;
    /**
     * Null until setMembers is called. The setter keeps the caller's list instance rather than a
     * copy.
     */
    private List<Members> members;

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setMucRoomId(String mucRoomId) {
        this.mucRoomId = mucRoomId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLoopEndTime(long loopEndTime) {
        this.loopEndTime = loopEndTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    public void setIsFullDay(int isFullDay) {
        this.isFullDay = isFullDay;
    }

    public void setMembers(List<Members> members) {
        this.members = members;
    }

    public void setScheduleCode(String scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    public void setLoopStartTime(long loopStartTime) {
        this.loopStartTime = loopStartTime;
    }

    public void setPushCard(int pushCard) {
        this.pushCard = pushCard;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOwner() {
        return owner;
    }

    public String getMucRoomId() {
        return mucRoomId;
    }


    public String getDescription() {
        return description;
    }


    public long getUpdateTime() {
        return updateTime;
    }


    public long getLoopEndTime() {
        return loopEndTime;
    }


    public String getTitle() {
        return title;
    }


    public String getLoopType() {
        return loopType;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public int getIsFullDay() {
        return isFullDay;
    }

    public List<Members> getMembers() {
        return members;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    public long getLoopStartTime() {
        return loopStartTime;
    }

    public int getPushCard() {
        return pushCard;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }

    /**
     * An inner (non-static) class, so creating one directly with new needs an enclosing
     * CalendarScheduleBean instance, as in bean.new Members().
     */
    public class Members {
        /**
         * The four operate states run from 0 to 3. A fresh Members has operateState 0, which is
         * OPERATE_STATE_NONE.
         */
        public final static int OPERATE_STATE_NONE = 0;
        public final static int OPERATE_STATE_ACCEPT = 1;
        public final static int OPERATE_STATE_REJECT = 2;
        public final static int OPERATE_STATE_UNDETERMINED = 3;
        private int operateState;
        private String memberUID;
        private int memberType;
        private UserInfo userInfo;

        public void setOperateState(int operateState) {
            this.operateState = operateState;
        }

        public void setMemberUID(String memberUID) {
            this.memberUID = memberUID;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        public int getOperateState() {
            return operateState;
        }

        public String getMemberUID() {
            return memberUID;
        }

        public int getMemberType() {
            return memberType;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Prefers userInfo.name and falls back to memberUID. TextUtils.isEmpty treats both a null
         * and an empty name as missing. For example, a member with UID u1 whose UserInfo has an
         * empty name returns u1, while a member with no UserInfo and no UID returns null.
         */
        public String getName() {
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.name)) {
                    return userInfo.name;
                }
            }
            return memberUID;
        }
    }
}
