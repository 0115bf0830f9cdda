/*
 * Turns a package's signing certificate into a hex digest string. The package is looked up through
 * PackageManager with signatures requested, and a missing package becomes
 * SignatureNotFoundException. Only the first signature is hashed with SHA-1.
 */
package net.quaritor.mobicontrol.signature;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class CertificateDetector {

    public static final String ALGORITHM = "SHA-1";
    private final PackageManager packageManager;

    @Inject
    public CertificateDetector(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public String getSignatureHash(final String packageName) throws SignatureNotFoundException {
        String hash;
        final PackageInfo packageInfo = getPackageInfo(packageName);
        try {
            final MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            // Only the first certificate counts. A package that reports no signatures is hashed
            // from empty input, so a string is still returned instead of an error.
            if (packageInfo.signatures.length > 0) {
                digest.update(packageInfo.signatures[0].toByteArray());
            } else {
                digest.update("".getBytes());
            }
            final byte[] hashByteArray = digest.digest();
            hash = StringUtils.byteArrayToHex(hashByteArray);
        } catch (NoSuchAlgorithmException e) {
            Log.e("soti", String.format("[CertificateDetector][getSignatureHash] - No %s implementation on a device?", ALGORITHM));
            // Fallback when SHA-1 is unavailable: a decimal int hashCode string, at most 11
            // characters, which can never equal a 40-character hex constant.
            hash = String.valueOf(packageInfo.signatures[0].hashCode());
        }
        return hash;
    }

    private PackageInfo getPackageInfo(@NotNull final String packageName) throws SignatureNotFoundException {
        try {
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled in.
            // NameNotFoundException is rewrapped below, so callers handle one checked type.
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Assert.state(packageInfo != null, "packageInfo can't be null for package " + packageName);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            throw new SignatureNotFoundException("unable to find android package to get signature : ", e);
        }
    }
}
