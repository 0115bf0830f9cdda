/*
 * Decides whether this app is signed with a known release key, or with the same key as the
 * platform. Both checks hash signatures through CertificateDetector. The release check hashes this
 * app's own package, and the platform check also hashes the package named android. Lookup failures
 * are logged and become a false result rather than an exception.
 */
package net.quaritor.mobicontrol.signature;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ApplicationSignatureDetector {

    private final CertificateDetector detector;

    private final Context context;

    @Inject
    public ApplicationSignatureDetector(@NotNull final Context context, @NotNull final CertificateDetector detector) {
        this.detector = detector;
        this.context = context;
    }

    public boolean isSotiReleaseSignature() {
        boolean isReleaseSignature = false;
        // Stays null if the lookup fails. Calling equals on a constant with null then returns
        // false, so a missing package reads as not a release signature.
        String hashForApp = null;
        try {
            hashForApp = detector.getSignatureHash(context.getPackageName());
        } catch (SignatureNotFoundException e) {
            Log.e("soti", "[ApplicationSignatureDetector][isSotiReleaseSignature] - unable to find android package to get signature: " + e.toString());
        }
        Log.i("soti", String.format("[ApplicationSignatureDetector][isSotiReleaseSignature] - signature: %s", hashForApp));
        // The comparison is exact text equality, so it holds only while the hex string from
        // CertificateDetector has the same case and length as the constants.
        if (Constants.SOTI_RELEASE_HASH_SIGNATURE.equals(hashForApp)) {
            isReleaseSignature = true;
        } else if (Constants.REM_RELEASE_HASH_SIGNATURE.equals(hashForApp)) {
            isReleaseSignature = true;
        }
        return isReleaseSignature;
    }

    public boolean matchesSystemSignature() {
        boolean isMatchesSystemSignature = false;
        try {
            isMatchesSystemSignature = matchesSystemSignatureInternal();
        } catch (SignatureNotFoundException e) {
            Log.e("soti", "[ApplicationSignatureDetector][matchesSystemSignature] - unable to find android package to get signature: " + e.toString());
        }
        return isMatchesSystemSignature;
    }

    private boolean matchesSystemSignatureInternal() throws SignatureNotFoundException {
        final String hashForApp = detector.getSignatureHash(context.getPackageName());
        final String hashForSystem = detector.getSignatureHash("android");
        return hashForApp.equals(hashForSystem);
    }
}
