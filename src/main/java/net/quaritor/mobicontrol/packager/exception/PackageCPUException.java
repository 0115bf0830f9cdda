package net.quaritor.mobicontrol.packager.exception;

/**
 * The package does not fit this device's processor.
 */
public class PackageCPUException extends PackageException {

    private static final long serialVersionUID = 1L;

    public PackageCPUException(final String message) {
        super(message);
    }
}
