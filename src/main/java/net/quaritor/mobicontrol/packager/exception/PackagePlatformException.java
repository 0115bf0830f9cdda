package net.quaritor.mobicontrol.packager.exception;

/**
 * The package does not fit this device's platform.
 */
public class PackagePlatformException extends PackageException {

    private static final long serialVersionUID = 1L;

    public PackagePlatformException(final String message) {
        super(message);
    }
}
