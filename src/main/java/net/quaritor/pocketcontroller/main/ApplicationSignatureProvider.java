/*
 * Guice provider that, on each get call, builds a new ApplicationSignatureDetector from the
 * injected Context and a CertificateDetector over that context's PackageManager.
 */
package net.quaritor.pocketcontroller.main;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.signature.CertificateDetector;

public class ApplicationSignatureProvider implements Provider<ApplicationSignatureDetector> {

    private final Context context;

    @Inject
    public ApplicationSignatureProvider(final Context context) {
        this.context = context;
    }

    @Override
    public ApplicationSignatureDetector get() {
        // Nothing is cached here, so each get returns a new detector unless the binding adds a
        // scope.
        ApplicationSignatureDetector applicationSignatureDetector = new ApplicationSignatureDetector(context, new CertificateDetector(context.getPackageManager()));
        return applicationSignatureDetector;
    }
}
