package com.dorbevik.calls.model;

/**
 * The profile a chat is opened from.
 */
public class Profile {

    private long id;
    private boolean inBlackList;

    public void setId(long id) {
        this.id = id;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }
}
