package com.hpplay.sdk.sink.bpi;

/**
 * The SDK's entry as the TV app sees it: integer codes for settings, queries and actions, each
 * with its values. LelinkCastImpl implements it.
 */
public interface IBPI {

    Object setOption(int option, Object... values);

    Object getOption(int option, Object... values);

    Object performAction(int action, Object... values);
}
