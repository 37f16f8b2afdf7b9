package com.dradaro.guillotina;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
