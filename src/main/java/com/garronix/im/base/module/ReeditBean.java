/*
 * Plain data holder for a message being re-edited: it keeps the original message type and body,
 * the sender, a reference object, a timestamp and a rejection message, all read and written
 * through getters and setters.
 */
package com.garronix.im.base.module;

public class ReeditBean {
    private int originMsgType;
    private String originBody;
    private String from;
    /**
     * Type comes from ExtTextRefer; the field stays null until setRefer is called, and the factory
     * below never sets it.
     */
    private ExtTextRefer.Refer refer;
    private long time;
    private String rejectMsg;

    /**
     * Leaves every field at its Java default: 0 for the int and long, null for the references.
     */
    public ReeditBean() {
    }

    public int getOriginMsgType() {
        return originMsgType;
    }

    public void setOriginMsgType(int originMsgType) {
        this.originMsgType = originMsgType;
    }

    public String getOriginBody() {
        return originBody;
    }

    public void setOriginBody(String originBody) {
        this.originBody = originBody;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ExtTextRefer.Refer getRefer() {
        return refer;
    }

    public void setRefer(ExtTextRefer.Refer refer) {
        this.refer = refer;
    }

    public String getRejectMsg() {
        return rejectMsg;
    }

    public void setRejectMsg(String rejectMsg) {
        this.rejectMsg = rejectMsg;
    }

    /**
     * Prints five of the six fields; rejectMsg is not part of the text.
     */
    @Override
    public String toString() {
        return "ReeditBean{" +
                "originMsgType=" + originMsgType +
                ", originBody=" + originBody +
                ", from=" + from +
                ", refer=" + refer +
                ", time=" + time +
                '}';
    }

    /**
     * Fills body, rejectMsg, from and time only, so originMsgType stays 0 and refer stays null;
     * for example of("hi", "denied", "u1", 5L) gives a bean whose getOriginMsgType() returns 0.
     */
    public static ReeditBean of(String originText, String rejectMsg, String from, long time) {
        ReeditBean model = new ReeditBean();
        model.setOriginBody(originText);
        model.setRejectMsg(rejectMsg);
        model.setFrom(from);
        model.setTime(time);
        return model;
    }
}
