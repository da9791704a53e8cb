package com.example.bmpdraw;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.colorfulgame.artbrushespro";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.6";
  public static final int VERSION_CODE = 186;
}
