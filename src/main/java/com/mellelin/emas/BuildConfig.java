package com.mellelin.emas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.dalnomex.emas";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dalnomex";
    public static final int VERSION_CODE = 138;
    public static final String VERSION_NAME = "1.2.138";
}
