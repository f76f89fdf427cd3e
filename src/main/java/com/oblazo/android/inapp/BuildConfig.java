package com.oblazo.android.inapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oblazo.android.inapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.6.2";
}
