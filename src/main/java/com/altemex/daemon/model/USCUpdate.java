package com.altemex.daemon.model;

/**
 * The update server's answer: state 1 when a newer version can be had at downUrl.
 */
public class USCUpdate {
    /**
     * Any state other than 1 means there is no newer version.
     */
    private int state;
    private String downUrl;

    public int getState() {
        return state;
    }
    public String getDownUrl() {
        return downUrl;
    }
}
