package net.quaritor.mobicontrol.packager.exception;

/**
 * The package does not fit this device's OS version.
 */
public class PackageVersionException extends PackageException {

    private static final long serialVersionUID = 1L;

    public PackageVersionException(final String message) {
        super(message);
    }
}
