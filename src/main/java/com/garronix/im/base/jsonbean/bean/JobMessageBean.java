package com.garronix.im.base.jsonbean.bean;

/**
 * The ext of a job card message (type 66).
 */
public class JobMessageBean {
    private String jobTitle;
    private String jobSubtitle;
    private String jobUser;
    private String jobCode;
    private String jobIcon;
    private String scheme;
    private boolean forward;

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobSubtitle() {
        return jobSubtitle;
    }

    public void setJobSubtitle(String jobSubtitle) {
        this.jobSubtitle = jobSubtitle;
    }

    public String getJobUser() {
        return jobUser;
    }

    public void setJobUser(String jobUser) {
        this.jobUser = jobUser;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public String getJobIcon() {
        return jobIcon;
    }

    public void setJobIcon(String jobIcon) {
        this.jobIcon = jobIcon;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

}
