package com.oblazo.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.oblazo.android";
    @Deprecated
    public static final String APPLICATION_ID = "com.oblazo.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "4.5.1";
    public static final String PLATFORM = "android";
    public static final String URL_BASE = "https://device-api.push-service.example/v1";
}
