package net.quaritor.pocketcontroller;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
