package com.prinetro.fire233;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prinetro.ylyh.google";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ylyh";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.1";
}
