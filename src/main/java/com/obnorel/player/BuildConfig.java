package com.obnorel.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obnorel.vtlive";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "VTLive";
    public static final int VERSION_CODE = 35;
    public static final String VERSION_NAME = "2.6";
}
