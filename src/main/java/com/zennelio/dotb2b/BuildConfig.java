package com.zennelio.dotb2b;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.zennelio.dotb2b";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  public static final int VERSION_CODE = 38;
  
  public static final String VERSION_NAME = "2.9.1";
}
