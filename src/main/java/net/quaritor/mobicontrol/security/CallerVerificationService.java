/*
 * Decides whether the app running under a given Linux UID is signed as expected. It collects the
 * raw signature bytes of each package that shares that UID and asks the caller-supplied predicate
 * whether any of them matches. A package that vanishes during the lookup is logged and skipped.
 * Any runtime failure is rethrown as VerificationServiceException, so callers deal with one
 * checked type.
 */
package net.quaritor.mobicontrol.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

public class CallerVerificationService {
    private final Logger logger;
    private final Context context;

    @Inject
    public CallerVerificationService(
            final Context context,
            final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public boolean verifyCaller(int callerUid, Predicate<byte[]> signHashMatcher)
            throws VerificationServiceException {
        try {
            final PackageManager pm = context.getPackageManager();

            // Byte arrays compare by identity, so the set keeps every array added rather than
            // merging equal contents.
            Set<byte[]> signHashes = new HashSet<>();
            // getPackagesForUid returns null for a UID with no packages; the resulting
            // NullPointerException falls into the RuntimeException handler below.
            for (String packageName : pm.getPackagesForUid(callerUid)) {
                try {
                    PackageInfo packageInfo = pm
                            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    signHashes.addAll(FIterable.of(packageInfo.signatures)
                            .map(signatureToBlob()).toList());
                } catch (PackageManager.NameNotFoundException e) {
                    logger.warn("[CallerVerificationService][verifyCaller] Failed to get signatures, %s",
                            e.getMessage());
                }
            }
            return FIterable.of(signHashes).any(signHashMatcher);
        } catch (RuntimeException ex) {
            throw new VerificationServiceException(ex);
        }
    }

    /**
     * Maps each Signature to its encoded bytes via toByteArray, so the predicate sees raw
     * signature data.
     */
    private static F<byte[], Signature> signatureToBlob() {
        return new F<byte[], Signature>() {
            @Override
            public byte[] f(Signature sign) {
                return sign.toByteArray();
            }
        };
    }
}
