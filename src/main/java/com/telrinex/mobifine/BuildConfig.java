package com.telrinex.mobifine;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
