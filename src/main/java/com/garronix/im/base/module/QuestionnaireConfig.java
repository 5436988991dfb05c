/*
 * Holds a questionnaire's time window and limit settings as boxed values, so each field is null
 * until set, which is distinct from false or zero. Each enabled flag is stored apart from its time
 * or amount. Nothing here checks that startTime precedes endTime or that the amount is positive.
 * The fields are protected, so subclasses can read them directly; unboxing a null Boolean or
 * Integer in a condition throws NullPointerException.
 */
package com.garronix.im.base.module;

import java.time.LocalDateTime;

public class QuestionnaireConfig {
    protected Boolean startTimeEnabled;
    protected LocalDateTime startTime;
    protected Boolean endTimeEnabled;
    protected LocalDateTime endTime;
    protected String timesLimitType;
    protected Boolean amountLimitEnabled;
    protected Integer amountLimitAmount;

    public void setStartTimeEnabled(Boolean startTimeEnabled) {
        this.startTimeEnabled = startTimeEnabled;
    }

    public Boolean getStartTimeEnabled() {
        return startTimeEnabled;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setEndTimeEnabled(Boolean endTimeEnabled) {
        this.endTimeEnabled = endTimeEnabled;
    }

    public Boolean getEndTimeEnabled() {
        return endTimeEnabled;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setTimesLimitType(String timesLimitType) {
        this.timesLimitType = timesLimitType;
    }

    public String getTimesLimitType() {
        return timesLimitType;
    }

    public void setAmountLimitEnabled(Boolean amountLimitEnabled) {
        this.amountLimitEnabled = amountLimitEnabled;
    }

    public Boolean getAmountLimitEnabled() {
        return amountLimitEnabled;
    }

    public void setAmountLimitAmount(Integer amountLimitAmount) {
        this.amountLimitAmount = amountLimitAmount;
    }

    public Integer getAmountLimitAmount() {
        return amountLimitAmount;
    }

}
