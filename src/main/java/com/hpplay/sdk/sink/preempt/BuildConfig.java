package com.hpplay.sdk.sink.preempt;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.hpplay.sdk.sink.preempt";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "happytest";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
