package com.evlazo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sbc.ewb.multiscreen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavourEWB";
  public static final int VERSION_CODE = 330002463;
  public static final String VERSION_NAME = "3.29.3";
  public static final String BUILD_TIME = "2021-02-16T14:53Z";
  public static final String GIT_HASH = "944e3ea8c7af81e47de13b2fec8b15fe2b68aa19";
  public static final boolean RELEASE_BUILD = true;
}
