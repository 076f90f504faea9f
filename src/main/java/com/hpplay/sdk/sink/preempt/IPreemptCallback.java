/*
 * A hook through which strategies query the host; the type code picks the question.
 */
package com.hpplay.sdk.sink.preempt;

public interface IPreemptCallback {
    int PREEMPT_SAME_USER_UUID = 1;
    int PREEMPT_IS_USING_PLAYER = 2;

    Object onCallback(int callbackType, Object... objects);
}
