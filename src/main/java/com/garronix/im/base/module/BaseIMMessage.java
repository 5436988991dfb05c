/*
 * Message base holding routing strings, a public int position and a private readStatus, alongside
 * two groups of int constants.
 */
package com.garronix.im.base.module;

public class BaseIMMessage extends BaseModel {
    public String backupInfo;
    public String realfrom;
    public String realto;
    public String channelId;
    public String userInfo;
    public final static int MIDDLE = 2;


    /**
     * LEFT, MIDDLE and RIGHT are 1, 2 and 4. READ and READING reuse 1 and 2, so a bare int doesn't
     * tell which group it came from.
     */
    public int position;
    public final static int LEFT = 1;
    public final static int RIGHT = 4;
    public final static int PREPARE = 0;
    public final static int READ = 1;
    public final static int READING = 2;
    /**
     * Starts at 0, which is the value of PREPARE.
     */
    private int readStatus;


    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
