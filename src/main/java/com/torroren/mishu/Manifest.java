package com.torroren.mishu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    /**
     * Generated from the app manifest; change the manifest, not this value.
     */
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.torroren.mishu.permission.JPUSH_MESSAGE";
    }
}
