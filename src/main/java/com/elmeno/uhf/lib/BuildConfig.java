package com.elmeno.uhf.lib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.elmeno.uhf.lib";
  public static final String BUILD_TYPE = "debug";
  public static final Integer VERSION_CODE = 70;
  public static final String VERSION_NAME = "v7.0";
}
