/*
 * Shared base for managers that write VPN profiles into a Samsung VpnPolicy. setProfile chooses
 * between modifying a profile in place and creating it. Subclasses override convertFrom,
 * modifyExistingProfile and createProfile to add protocol-specific fields. Certificate aliases
 * come from CertificateMetadataStorage: configureCertificates fills them into a new
 * VpnAdminProfile, while updateCertificates writes them straight into the policy for an existing
 * profile.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSamsungAndroidVpnSettingsManager implements VpnSettingsManager {

    private final VpnPolicy vpnPolicy;

    private final CertificateMetadataStorage certificateMetadataStorage;

    protected BaseSamsungAndroidVpnSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                                   @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        this.vpnPolicy = vpnPolicy;
        this.certificateMetadataStorage = certificateMetadataStorage;
    }

    /**
     * Creates new profile or modifies existing profile
     */
    @Override
    public boolean setProfile(VpnProfile profile) throws FeatureProcessorException {
        Assert.notNull(profile);
        final String profileName = profile.getProfileName();

        final boolean success;
        // A profile counts as existing when VpnPolicy has an id for its name. With the same
        // protocol type, fields are modified in place and the result is always true. With a
        // different type, the old profile is deleted before creation, so if createProfile then
        // returns false, that name no longer exists and false is returned.
        if (hasProfile(profileName)) { // update existing profile
            final String oldProfileType = getVpnPolicy().getType(profileName);
            final String newProfileType = profile.getProtocolType();

            if (oldProfileType.equals(newProfileType)) {
                // same protocol type just modify existing profile
                modifyExistingProfile(profile);
                success = true;
            } else {
                // different protocol recreate existing profile with same name
                getVpnPolicy().deleteProfile(profileName);
                success = createProfile(profile);
            }
        } else { // new profile
            success = createProfile(profile);
        }

        return success;
    }

    @Override
    public void deleteProfile(String profileName) {
        getVpnPolicy().deleteProfile(profileName);
    }

    @Override
    public Collection<String> getManagedProfiles() {
        final String[] profiles = getVpnPolicy().getVpnList();

        Set<String> managedProfiles = new HashSet<>();

        // A null list from the policy yields an empty set. Only profiles the policy reports as
        // admin profiles are kept, and the set drops duplicate names.
        if (profiles != null) {
            for (String profile : profiles) {
                if (getVpnPolicy().isAdminProfile(profile)) {
                    managedProfiles.add(profile);
                }
            }
        }

        return managedProfiles;
    }

    protected VpnPolicy getVpnPolicy() {
        return vpnPolicy;
    }

    /**
     * Fills only the fields every protocol shares: name, server, user name and password.
     * Subclasses call this and then set vpnType and their own fields.
     */
    protected VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = new VpnAdminProfile();
        adminProfile.profileName = profile.getProfileName();
        adminProfile.serverName = profile.getSettings().getServerName();
        adminProfile.userName = profile.getSettings().getUserName();
        adminProfile.userPassword = profile.getSettings().getPassword();

        return adminProfile;
    }

    /**
     * Called by setProfile only when the stored type matches the new one; subclasses call super
     * first, then push their protocol fields.
     */
    protected void modifyExistingProfile(VpnProfile profile) {
        // required calls for all vpn profiles
        vpnPolicy.setServerName(profile.getProfileName(), profile.getSettings().getServerName());
        vpnPolicy.setUserName(profile.getProfileName(), profile.getUserName());
    }

    /**
     * Configures certs in profile object
     * Use this method when new profile is created
     */
    protected final void configureCertificates(VpnAdminProfile adminProfile,
                                               VpnCertificateSettings certificateSettings) {
        // A certificate that is not configured leaves its field untouched on the new profile
        // object.
        if (certificateSettings.hasCaCertificate()) {
            adminProfile.IPSecCaCertificate = certificateMetadataStorage.findAlias(
                    certificateSettings.getCaCertificateIssuer(),
                    certificateSettings.getCaCertificateSn());
        }

        if (certificateSettings.hasUserCertificate()) {
            adminProfile.IPSecUserCertificate = certificateMetadataStorage.findAlias(
                    certificateSettings.getUserCertificateIssuer(),
                    certificateSettings.getUserCertificateSn());
        }
    }

    /**
     * Configures certs in vpn policy
     * Use this method when profile is modified
     *
     * @param profileName     profile name
     * @param certificateSettings cert settings
     */
    protected final void updateCertificates(String profileName,
                                            VpnCertificateSettings certificateSettings) {

        // Unlike configureCertificates, an absent certificate is written to the policy as a null
        // alias rather than skipped.
        String caAlias = null;
        if (certificateSettings.hasCaCertificate()) {
            caAlias = certificateMetadataStorage.findAlias(
                    certificateSettings.getCaCertificateIssuer(),
                    certificateSettings.getCaCertificateSn());
        }
        getVpnPolicy().setIPSecCaCertificate(profileName, caAlias);

        String userAlias = null;
        if (certificateSettings.hasUserCertificate()) {
            userAlias = certificateMetadataStorage.findAlias(
                    certificateSettings.getUserCertificateIssuer(),
                    certificateSettings.getUserCertificateSn());
        }
        getVpnPolicy().setIPSecUserCertificate(profileName, userAlias);

    }

    private boolean hasProfile(String profileName) {
        return getVpnPolicy().getId(profileName) != null;
    }

    /**
     * Creates a new profile from the given settings.
     */
    protected boolean createProfile(VpnProfile profile) throws FeatureProcessorException {
        // Goes through convertFrom, which subclasses override, so the object handed to VpnPolicy
        // already carries the protocol type and protocol fields. The returned boolean is the
        // policy's own result.
        final VpnAdminProfile adminProfile = convertFrom(profile);

        return getVpnPolicy().createProfile(adminProfile);
    }

}
