package com.hpplay.support.callback;

/**
 * Event sent from a plugin to the host: the event code and its arguments.
 */
public class CallbackParameter {
    public int callback;
    public Object[] values;
}
