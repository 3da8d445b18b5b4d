package com.calrolia.flashlight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lmtgroup.flashlight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "militaryfree";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "1.8";
  public static final boolean COMPASS_UI = true;
  public static final boolean DEBUG_APP = false;
  public static final boolean PAID_APP = false;
  public static final boolean REMOVE_ADS = true;
  public static final boolean SKINNED_FULL_UI = false;
}
