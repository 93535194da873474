package com.obnorel.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * JPush message permission name for this application id.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obnorel.vtlive.permission.JPUSH_MESSAGE";
    }
}
