package com.bridatix.best.six.man.definedview;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
