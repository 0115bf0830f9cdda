/*
 * Installs a certificate by launching an activity inside this app's own package, handing it the
 * alias, bytes, type and password as intent extras.
 */
package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class GenericCredentialStorageManager implements CredentialStorageManager {
    private final Context context;
    private final Logger logger;

    @Inject
    public GenericCredentialStorageManager(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean installCertificate(String alias, byte[] certificateData, String certificateType, String certificatePassword) {
        logger.debug("[GenericCredentialStorageManager][installCertificate] Starting system activity to install certificate");

        Intent certInstallIntent = new Intent("net.quaritor.mobicontrol.CERTIFICATE_INSTALL");
        // Restricting the intent to this package means only an activity in this app can receive
        // the certificate data and password.
        certInstallIntent.setPackage(context.getPackageName());
        certInstallIntent.addCategory(Intent.CATEGORY_DEFAULT);
        certInstallIntent.putExtra("alias", alias);
        certInstallIntent.putExtra("data", certificateData);
        certInstallIntent.putExtra("type", certificateType);
        certInstallIntent.putExtra("password", certificatePassword);
        // NEW_TASK is needed to start an activity from a non-activity context; together with
        // CLEAR_TASK, any existing task of that activity is cleared first.
        certInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        certInstallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(certInstallIntent);

        // True means the activity was launched, not that the certificate was installed.
        return true;
    }

    @Override
    public boolean removeCertificate(String alias, boolean caCertificate) {
        return false;
    }

    @Override
    public boolean isCertificateInstalled(String alias) {
        return false;
    }
}
