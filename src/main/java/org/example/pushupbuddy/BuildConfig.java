package org.example.pushupbuddy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
