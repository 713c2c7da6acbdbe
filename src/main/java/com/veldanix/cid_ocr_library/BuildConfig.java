package com.veldanix.cid_ocr_library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.veldanix.cid_ocr_library";
  public static final String BUILD_TYPE = "release";
}
