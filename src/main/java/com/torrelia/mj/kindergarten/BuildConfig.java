package com.torrelia.mj.kindergarten;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
