/*
 * Plain text holder for one sales channel's actual and target values, filled and read through its
 * setters and getters.
 */
package com.telnonix.mobile.android.model;

/**
 * A store's sales target for one channel: actual against target, as text for display.
 */
public class Target {

    private String channel;
    /**
     * These values are Strings, so they are displayed as given and no arithmetic is done on them
     * here.
     */
    private String actual;
    private String target;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
