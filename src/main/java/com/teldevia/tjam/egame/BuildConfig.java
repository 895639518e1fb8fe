package com.teldevia.tjam.egame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
