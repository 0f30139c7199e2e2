package com.landaria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.KowaEye";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "KowaEye";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.1.2";
  // Fields from product flavor: KowaEye
  public static final int openPlayStreamCustom = -1;
  public static final String customName = "1000000082";
  public static final boolean openPlaybackBySubStream = true;
  public static final String cloudAddress = "v4.api.cloud.example";
  public static final boolean openAlarmShow = false;
  public static final boolean openEmailBack = false;
  public static final boolean openHelpPage = false;
}
