/*
 * Extends the L2TP manager with DNS domains, DNS servers and forward routes taken from
 * DefaultVpnClientSettings. These are applied after every successful creation and every in-place
 * modification. The recreate path in setProfile goes through createProfile, so it gets them too.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV3L2tpVpnSettingsManager extends SamsungAndroidL2tpVpnSettingsManager {

    /**
     * The same VpnPolicy instance the base class holds, kept here for the DNS and routing calls.
     */
    private final VpnPolicy vpnPolicy;
    private final Logger logger;

    @Inject
    public SamsungMdmV3L2tpVpnSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                              @NotNull CertificateMetadataStorage certificateMetadataStorage,
                                              @NotNull final Logger logger) {
        super(vpnPolicy, certificateMetadataStorage);
        this.vpnPolicy = vpnPolicy;
        this.logger = logger;
    }

    @Override
    protected boolean createProfile(VpnProfile profile) throws FeatureProcessorException {
        boolean result = super.createProfile(profile);

        // When creation returns false, DNS and routing are skipped and false is passed back
        // unchanged.
        if (result) {
            applyDnsAndRouting(profile);
        }

        return result;
    }

    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);

        applyDnsAndRouting(profile);
    }

    private void applyDnsAndRouting(VpnProfile profile) {
        // Client settings must be DefaultVpnClientSettings, or the cast throws ClassCastException.
        final DefaultVpnClientSettings clientSettings = (DefaultVpnClientSettings) profile.getClientSettings();

        // Each setter result is only logged at debug level; a false from any of them does not
        // change what createProfile or modifyExistingProfile report.
        boolean domains = vpnPolicy.setDnsDomains(profile.getProfileName(), clientSettings.getDnsDomains());
        boolean servers = vpnPolicy.setDnsServers(profile.getProfileName(), clientSettings.getDnsServers());
        boolean routes = vpnPolicy.setForwardRoutes(profile.getProfileName(), clientSettings.getForwardRoutes());

        logger.debug("[SamsungMdmV3L2tpVpnSettingsManager][applyDnsAndRouting] Applied DNS and forwarding," +
                        "DNS domains=%s, DNS servers=%s, Forward routes=%s",
                domains, servers, routes);
    }
}
