package com.taltaza.valvesizing;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.taltaza.valvesizing";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.01.30";
}
