package com.Galdarex.Smart_Switch;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
