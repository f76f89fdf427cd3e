package com.oblazo.android.push;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.oblazo.android.push";
  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "5.6.2";
}
