package com.renvaro.selfservice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvaro.selfservice.bernicia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bernicia";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "24";
}
