package com.veltanor.smartqi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
