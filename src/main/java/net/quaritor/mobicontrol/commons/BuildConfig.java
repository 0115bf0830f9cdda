package net.quaritor.mobicontrol.commons;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
