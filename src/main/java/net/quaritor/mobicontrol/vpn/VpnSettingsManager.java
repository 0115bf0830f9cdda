/*
 * Contract for creating, listing and deleting the device VPN profiles that one manager looks
 * after.
 */
package net.quaritor.mobicontrol.vpn;

import java.util.Collection;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public interface VpnSettingsManager {
    void deleteProfile(String profileName);

    Collection<String> getManagedProfiles();

    boolean setProfile(VpnProfile vpnProfile) throws FeatureProcessorException;
}
