package com.tellatra.magicball;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
