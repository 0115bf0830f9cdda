/*
 * Extends the PPTP manager with DNS servers, DNS domains and forward routes from
 * DefaultVpnClientSettings. These are applied after every successful creation and every in-place
 * modification. setProfile recreates a profile whose type changed through createProfile, so that
 * path gets DNS and routing too.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV3PptpVpnSettingsManager extends SamsungAndroidPptpVpnSettingsManager  {

    /**
     * Holds the same VpnPolicy passed to the base class, used for the DNS and routing setters.
     */
    private final VpnPolicy vpnPolicy;
    private final Logger logger;

    @Inject
    public SamsungMdmV3PptpVpnSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                              @NotNull CertificateMetadataStorage certificateMetadataStorage,
                                              @NotNull final Logger logger) {
        super(vpnPolicy, certificateMetadataStorage);
        this.vpnPolicy = vpnPolicy;
        this.logger = logger;
    }

    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        // The base updates (server, user name, encryption flag) run before DNS and routing.
        super.modifyExistingProfile(profile);

        applyDnsAndRouting(profile);
    }

    @Override
    protected boolean createProfile(VpnProfile profile) throws FeatureProcessorException {
        boolean result = super.createProfile(profile);

        // DNS and routing are applied only when VpnPolicy reported the profile as created;
        // otherwise false is returned as is.
        if (result) {
            applyDnsAndRouting(profile);
        }

        return result;
    }

    private void applyDnsAndRouting(VpnProfile profile) {
        // Client settings must be DefaultVpnClientSettings, or the cast throws ClassCastException.
        final DefaultVpnClientSettings clientSettings = (DefaultVpnClientSettings) profile.getClientSettings();

        // Servers are set before domains here. Each boolean is only logged at debug level and
        // never changes the value that createProfile or modifyExistingProfile return.
        boolean servers = vpnPolicy.setDnsServers(profile.getProfileName(), clientSettings.getDnsServers());
        boolean domains = vpnPolicy.setDnsDomains(profile.getProfileName(), clientSettings.getDnsDomains());
        boolean routes = vpnPolicy.setForwardRoutes(profile.getProfileName(), clientSettings.getForwardRoutes());

        logger.debug("[SamsungMdmV3PptpVpnSettingsManager][applyDnsAndRouting] Applied DNS and forwarding," +
                "DNS domains=%s, DNS servers=%s, Forward routes=%s",
                domains, servers, routes);
    }
}
