package net.renvivex.android.bo.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.renvivex.android.aswaq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aswaq";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "3.3.13";
}
