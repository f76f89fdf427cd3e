package com.oblazo.android.inbox;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.oblazo.android.inbox";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "5.7.4";
  public static final boolean DEBUG = false;
}
