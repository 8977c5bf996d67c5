package com.mivolia.directory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
