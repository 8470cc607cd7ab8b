package com.tellatra.flashlight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
