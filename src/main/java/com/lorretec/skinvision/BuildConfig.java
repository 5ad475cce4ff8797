package com.lorretec.skinvision;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
