package com.evlazo.fokusonlibrary.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME_LIBRARY = "2021-02-16T14:53Z";
  public static final String LIBRARY_PACKAGE_NAME = "com.evlazo.fokusonlibrary.android";
}
