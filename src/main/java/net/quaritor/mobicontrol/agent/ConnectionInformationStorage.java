/*
 * Backs up and restores the agent's connection state as a single Android Bundle drawn from four
 * stores: deployment servers, connection settings, root certificates and deployment-server
 * authentication. For a backup, each store writes its own entries into one shared bundle. For a
 * restore, each store reads them back in the same order. A stored enrollment id is removed before
 * anything is restored.
 */
package net.quaritor.mobicontrol.agent;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.ssl.RootCertificateManager;

import org.jetbrains.annotations.NotNull;

/**
 * A storage holding SOTI MDM connection settings.
 */
public class ConnectionInformationStorage {
    private final RootCertificateManager rootCertificateManager;
    private final DeploymentServerStorage deploymentServerStorage;
    private final ConnectionSettings connectionSettings;
    private final DsAuthenticationStorage dsAuthenticationStorage;

    @Inject
    public ConnectionInformationStorage(final RootCertificateManager rootCertificateManager,
                                        final DeploymentServerStorage deploymentServerStorage,
                                        final ConnectionSettings connectionSettings,
                                        final DsAuthenticationStorage dsAuthenticationStorage) {
        this.rootCertificateManager = rootCertificateManager;
        this.deploymentServerStorage = deploymentServerStorage;
        this.connectionSettings = connectionSettings;
        this.dsAuthenticationStorage = dsAuthenticationStorage;
    }

    /**
     * Gather a backup of RootCertConfigurations, DSConfigurations, ConnectionConfiguration, and DsAuthentication.
     *
     * @return the bundle with the connection information backup
     */
    public Bundle getConnectionInformationBackup() {
        // Each call builds a fresh bundle, so backups never share state and the caller owns the
        // result.
        Bundle bundle = new Bundle();

        deploymentServerStorage.backupToBundle(bundle);
        connectionSettings.backupToBundle(bundle);
        rootCertificateManager.backupToBundle(bundle);
        dsAuthenticationStorage.backupToBundle(bundle);

        return bundle;
    }

    /**
     * Restore connection information from backup.
     *
     * @param bundle the bundle previously backed up; containing RootCertConfigurations, DSConfigurations, ConnectionConfiguration, and DsAuthentication.
     */
    public void restoreConnectionInformation(@NotNull final Bundle bundle) {
        // An enrollment id that is present makes AgentManager report enrollment as pending.
        // Deleting it here means the id held before the restore does not outlive it.
        final String strEnrId = connectionSettings.getEnrollmentId().orNull();

        // TextUtils.isEmpty treats null and "" alike, so an absent id and an empty one both skip
        // the delete.
        if (!TextUtils.isEmpty(strEnrId)) {
            connectionSettings.deleteEnrollmentId();
        }

        // Each store reads only its own part of the same bundle, in the order
        // getConnectionInformationBackup wrote them.
        deploymentServerStorage.restoreFromBundle(bundle);
        connectionSettings.restoreFromBundle(bundle);
        rootCertificateManager.restoreFromBundle(bundle);
        dsAuthenticationStorage.restoreFromBundle(bundle);
    }
}
