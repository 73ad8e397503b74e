/*
 * Immutable value for one call_log row as CallsListAdapter displays it; the Integer fields may be
 * null, and time is a preformatted string.
 */
package com.dorbevik.calls.model;

/**
 * One row of the call_log table.
 */
public class CallRecord {

    private final String name;
    private final String number;
    private final Integer status;
    private final String time;
    private final Integer duration;

    public CallRecord(String name, String number, Integer status, String time, Integer duration) {
        this.name = name;
        this.number = number;
        this.status = status;
        this.time = time;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public Integer getDuration() {
        return duration;
    }
}
