/*
 * Integer codes shared by the preemption classes: preemption modes 0 to 4, sender device types,
 * cloud or local network type, auth results and device id types. Groups reuse the same values;
 * PREEMPT_CLOUD and DEVICE_ANDROID are both 100, for example, so a value only has meaning within
 * its own group.
 */
package com.hpplay.sdk.sink.preempt;

/**
 * 常量定义
 */

public class Constants {

    public static final int PREEMPT_MODE_FREE = 0;
    public static final int PREEMPT_MODE_RESTRICTED = 1;
    public static final int PREEMPT_MODE_AVOID_HARASS = 2;
    public static final int PREEMPT_MODE_FORCE_CONFIRM = 3;
    public static final int PREEMPT_MODE_EASY = 4;

    /**
     * 设备类型
     */

    public static final int DEVICE_ANDROID = 100;
    public static final int DEVICE_IOS = 101;
    public static final int DEVICE_MAC = 102;
    public static final int DEVICE_PC = 103;
    public static final int DEVICE_H5 = 104;
    public static final int DEVICE_WINPHONE = 105;
    public static final int DEVICE_LINUX = 106;
    public static final int DEVICE_UNKNOWN = 200;


    public static final int PREEMPT_CLOUD = 100;
    public static final int PREEMPT_LOCAL = 101;


    /**
     * These are the results placed in AuthResultBean.authResult; PreemptManager re-exports the
     * same four values.
     */
    public static final int MSG_PASS = 200;
    public static final int MSG_UNAUTH = 401;
    public static final int MSG_USED = 453;
    public static final int MSG_USER_OPTION = 499;

    /**
     * 设备idType 1	HID设备 2	MAC地址 3	苹果IDFA 4	系统用户ID
     */


    public static final int ID_TYPE_HID = 1;
    public static final int ID_TYPE_MAC = 2;
    public static final int ID_TYPE_IDFA = 3;
    public static final int ID_TYPE_UID = 4;
}
