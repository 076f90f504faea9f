package com.hpplay.support.callback;

/**
 * Value request sent from a plugin to the host, identified by its query code.
 */
public class QueryParameter {
    public int query;
}
