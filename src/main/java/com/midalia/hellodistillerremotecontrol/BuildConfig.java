package com.midalia.hellodistillerremotecontrol;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.midalia.thermosphereremotecontrolmsg";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.89";
    public static final int VERSION_CODE = 89;
}
