/*
 * Carries text plus display settings (colour strings, icon, alignment, line count, closeable flag)
 * and a type code from AboveType, with optional payloads such as a schedule id or an AVRoomInfo.
 * getBean maps a type code to a preset of colours, alignment and icon. Callers then fill in text,
 * ids and payloads through setters.
 */
package com.garronix.im.base.module;

public class AboveMessageBean {
    private String text;

    /**
     * These field defaults form the NOTICE preset. getBean returns a no-argument instance for
     * NOTICE and for unknown codes, so changing these values changes that style too.
     */
    private String textColor = "#F75650";  //字体颜色

    private String backgroundColor = "#FFEFEF"; //背景颜色

    private String closeColor = "#F75650"; //关闭颜色

    private boolean closeable; //是否可关闭

    private String iconUri; //图标

    private String scheme;

    /**
     * Stored as a free string. getBean only ever sets left or center.
     */
    private String align = "left";  //多行时的对齐方式

    private int lineNum = 1;

    private long loopEndTime;
    private String conversationId;
    private String id;
    private int leave = 0;

    /**
     * Defaults to NOTICE to match the colour defaults, so a bean from the no-argument constructor
     * equals what getBean(NOTICE) gives.
     */
    private int type = AboveType.NOTICE;

    private String subTitle;

    private long scheduleId; //日程

    private AVRoomInfo roomInfo;//群视频

    /**
     * Unknown codes fall through to the same defaults as NOTICE. For example,
     * getBean(AboveType.SCHEDULE) yields empty text, text and close colour #336DFF, background
     * #E9F0FF, icon calendar, left alignment and type 4. closeable stays false in every preset
     * because neither constructor sets it.
     */
    public static AboveMessageBean getBean(int type) {
        switch (type) {
            case AboveType.NOTICE:
                return new AboveMessageBean();
            case AboveType.PERSOEN:
                return new AboveMessageBean("", "#1C2129", "#FFFFFF", null, "center", AboveType.PERSOEN);
            case AboveType.PREVIEW:
                // PREVIEW is the only preset with non-empty text. NOTICE leaves text null, and the
                // others use an empty string.
                return new AboveMessageBean("群预览模式", "#336DFF", "#E9F0FF", null, "center", AboveType.PREVIEW);
            case AboveType.AVROOM:
                return new AboveMessageBean("", "#2BB686", "#89D2B9", null, "left", AboveType.AVROOM);
            case AboveType.SCHEDULE:
                return new AboveMessageBean("", "#336DFF", "#E9F0FF", "calendar", "left", AboveType.SCHEDULE);
            default:
                return new AboveMessageBean();
        }
    }


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public AVRoomInfo getRoomInfo() {
        return roomInfo;
    }


    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setRoomInfo(AVRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }



    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public long getLoopEndTime() {
        return loopEndTime;
    }

    public void setLoopEndTime(long loopEndTime) {
        this.loopEndTime = loopEndTime;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCloseColor() {
        return closeColor;
    }

    public void setCloseColor(String closeColor) {
        this.closeColor = closeColor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public AboveMessageBean() {
    }

    /**
     * Copies textColor into closeColor, so in every preset built here the close colour matches the
     * text colour. closeable, lineNum, leave and the payload fields keep their field defaults.
     */
    public AboveMessageBean(String text, String textColor, String backgroundColor, String iconUri,String align,int type) {
        this.text = text;
        this.textColor = textColor;
        this.closeColor = textColor;
        this.backgroundColor = backgroundColor;

        this.iconUri = iconUri;
        this.align = align;
        this.type = type;
    }


}
