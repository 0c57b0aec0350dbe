package com.obmelor.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.obmelor.app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String API_BASE_URL = "https://backend.example/wp-json/callcard/v1/";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
