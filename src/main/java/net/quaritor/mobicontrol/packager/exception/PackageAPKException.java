package net.quaritor.mobicontrol.packager.exception;

/**
 * An APK of a package failed to install; names the APK's package.
 */
public class PackageAPKException extends PackageException {

    private static final long serialVersionUID = 1L;

    private final String apkPackageName;

    public PackageAPKException(final String apkPackageName, final String message) {
        super(message);
        this.apkPackageName = apkPackageName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
