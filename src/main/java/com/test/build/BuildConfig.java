package com.test.build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "play.guns.mod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guns";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.3";
}
