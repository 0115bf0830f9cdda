package net.quaritor.mobicontrol.common;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
