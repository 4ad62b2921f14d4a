package jaldaRen.android.BaseE12;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jaldaRen.android.BaseE12";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm64";
  public static final int VERSION_CODE = 120115813;
  public static final String VERSION_NAME = "2.4.3v21-92-1-1";
}
