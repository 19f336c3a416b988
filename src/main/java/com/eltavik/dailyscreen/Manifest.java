/*
 * Holds the app's two custom permission name strings, nested as static constants under permission.
 */
package com.eltavik.dailyscreen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eltavik.dailyscreen.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.eltavik.dailyscreen.permission.JPUSH_MESSAGE";
    }
}
