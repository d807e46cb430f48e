package com.zalvalio.jiudeng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
