package com.jaldenex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
