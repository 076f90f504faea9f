package com.hpplay.support.option;

/**
 * Option the host sets on or reads from a plugin: the option code and its arguments.
 */
public class OptionParameter {
    public int option;
    public Object[] values;
}
