/*
 * Fixed build constants for the ad library: a release build with debugging turned off.
 */
package com.veldanix.beizi_ad_library;

/**
 * 构建配置
 */
public final class AdBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldanix.beizi_ad_library";
  public static final String BUILD_TYPE = "release";
}
