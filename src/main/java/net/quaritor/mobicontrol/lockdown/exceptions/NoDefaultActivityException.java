package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * The package a kiosk link names has no activity to launch.
 */
public class NoDefaultActivityException extends KioskException {

    private final String packageName;

    public NoDefaultActivityException(final String packageName) {
        super("No default activity in package " + packageName);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
