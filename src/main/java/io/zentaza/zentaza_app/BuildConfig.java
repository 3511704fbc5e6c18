package io.zentaza.zentaza_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.zentaza.app.lta";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4978;
  public static final String VERSION_NAME = "3.10.1";
}
