package com.app.EdugorillaTest1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.testseries.mymaxacademy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mymaxacademy";
  public static final int VERSION_CODE = 165;
  public static final String VERSION_NAME = "01.01.165";
}
