package com.pribelio.requestconverter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pribelio.requestconverter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 10006;
  public static final String VERSION_NAME = "1.0.5";
}
