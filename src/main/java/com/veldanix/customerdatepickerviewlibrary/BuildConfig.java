package com.veldanix.customerdatepickerviewlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.veldanix.customerdatepickerviewlibrary";
    public static final String BUILD_TYPE = "release";
}
