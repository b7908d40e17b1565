package com.peldenix.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peldenix.teacher";
  public static final String CRASH_HOST = "https://api.schoolapp.example";
  public static final String CRASH_HOST_SHARE = "https://ms.schoolapp.example";
  public static final String IMG_QINIU_HOST = "http://source.schoolapp.example/";
  public static final String VIDEO_QINIU_HOST = "http://video.schoolapp.example/";
  public static final String SOFT_TYPE = "1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.6.3";
}
