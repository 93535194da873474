/*
 * Forwards tagged log messages at five levels straight to native methods with a JNI_ prefix, one
 * Java wrapper per level. Native methods also read and set the log level and set a write type.
 */
package com.obnorel.player.service.rhy;

public class RhyLog {

    public static void v(String tag, String msg) {
        JNI_v(tag, msg);
    }

    public static void d(String tag, String msg) {
        JNI_d(tag, msg);
    }

    public static void i(String tag, String msg) {
        JNI_i(tag, msg);
    }

    public static void w(String tag, String msg) {
        JNI_w(tag, msg);
    }

    public static void e(String tag, String msg) {
        JNI_e(tag, msg);
    }

    /**
     * Only the native code interprets these integers; nothing here checks their range.
     */
    public static native void setLogWriteType(int type);

    public static native int getLogLevel();

    public static native void setLogLevel(int level);

    public static native void JNI_v(String tag, String msg);

    public static native void JNI_d(String tag, String msg);

    public static native void JNI_i(String tag, String msg);

    public static native void JNI_w(String tag, String msg);

    public static native void JNI_e(String tag, String msg);

}
