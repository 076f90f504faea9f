package com.hpplay.support.option;

/**
 * Action the host asks a plugin to perform: the action code and its arguments.
 */
public class ActionParameter {
    public int action;
    public Object[] values;
}
