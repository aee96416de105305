package com.ralteto.HjzLsd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
