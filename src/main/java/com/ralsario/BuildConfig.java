package com.ralsario;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
