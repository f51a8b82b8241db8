package com.Valsavan.AirlinesManager2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Valsavan.AirlinesManager2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.00.0902";
  public static final int VERSION_CODE = 4000902;
}
