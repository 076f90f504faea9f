package com.hpplay.sdk.sink.bean.cloud;

/**
 * Heartbeat reply. It carries no field the SDK reads; JsonWrapper only creates it.
 */
public class HeartBeatBean {
}
