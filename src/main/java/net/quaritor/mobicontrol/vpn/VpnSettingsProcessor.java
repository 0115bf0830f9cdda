/*
 * Applies stored VPN profiles to the device and removes device profiles that are no longer
 * configured. Profiles are read from VpnSettingsStorage, and each one is routed to the
 * VpnSettingsManager keyed by its client and protocol. Success or failure of each profile is
 * announced on the message bus. Applying needs the credential key store unlocked: while it is
 * locked, an unlock is requested and the settings stay pending until a subscribed unlock-related
 * message triggers apply again.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class VpnSettingsProcessor extends BaseAdminFeatureProcessor {

    /**
     * Maps each client/protocol pair to the manager for such profiles. findVpnManager fails when a
     * pair has no entry.
     */
    private final Map<VpnProfileMatcher, VpnSettingsManager> vpnManagers;
    private final VpnSettingsStorage vpnSettingsStorage;
    private final MessageBus messageBus;
    private final Context context;
    private final KeyStoreLockManager keyStoreLockManager;
    private final Logger logger;

    @Inject
    public VpnSettingsProcessor(@NotNull Map<VpnProfileMatcher, VpnSettingsManager> clientVpnManagers,
                                @NotNull MessageBus messageBus,
                                @NotNull VpnSettingsStorage vpnSettingsStorage,
                                @NotNull AdminContext adminContext,
                                @NotNull Context context,
                                @NotNull ExecutionPipeline executionPipeline,
                                @NotNull KeyStoreLockManager keyStoreLockManager,
                                @NotNull Logger logger) {
        super(adminContext, executionPipeline);
        vpnManagers = clientVpnManagers;
        this.vpnSettingsStorage = vpnSettingsStorage;
        this.messageBus = messageBus;
        this.context = context;
        this.keyStoreLockManager = keyStoreLockManager;
        this.logger = logger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        // The subscription sends the agent wipe message to the base-class wipe.
        super.wipe();
    }

    // Applies pending VPN settings once the credential storage is unlocked
    @Subscribe({@To("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @To("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"), @To("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")})
    public void receive(Message message) {
        logger.debug("[%s][receive] Got message: %s", getClass().getSimpleName(), message);
        // Nothing happens unless the key store is unlocked and settings are pending, so messages
        // that arrive while still locked or with nothing pending are ignored.
        if (keyStoreLockManager.isKeyStoreUnlocked() && vpnSettingsStorage.hasPendingVpnSettings()) {
            try {
                apply();
            } catch (FeatureProcessorException e) {
                // The failure is logged and not rethrown, so the subscriber call returns normally.
                logger.error("[%s][receive] Failed applying pended VPN settings, err=%s", getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            doApplyInternal();
        } catch (VpnSettingsStorageException e) {
            // Storage read failures are wrapped, so callers only ever see
            // FeatureProcessorException.
            throw new FeatureProcessorException("vpn", e);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        try {
            // Profiles must be read before clear() deletes the VPN section, because afterwards
            // nothing says which device profiles to remove.
            List<VpnProfile> vpnProfileList = vpnSettingsStorage.readProfiles();
            doWipeInternal(vpnProfileList);
            vpnSettingsStorage.clear();
            // Cancels any unlock that an earlier apply requested while the key store was locked.
            keyStoreLockManager.cancelUnlock();
        } catch (VpnSettingsStorageException e) {
            throw new FeatureProcessorException("vpn", e);
        }
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
    }

    /**
     * Synchronized, so several unlock messages in a row cannot read and push profiles at the same
     * time.
     */
    private synchronized void doApplyInternal() throws VpnSettingsStorageException, FeatureProcessorException {
        // Does nothing when no settings are pending, which also covers an account count of zero.
        if (vpnSettingsStorage.hasPendingVpnSettings()) {
            if (!keyStoreLockManager.isKeyStoreUnlocked()) {
                keyStoreLockManager.requestUnlock(false);
                // Keep the settings pending until the credential storage is unlocked
                vpnSettingsStorage.updatePendingVpnSettings(true);
                logger.warn("[%s][apply] Cannot apply as credential storage is not usable!");
            } else {
                List<VpnProfile> vpnProfileList = vpnSettingsStorage.readProfiles();
                if (!vpnProfileList.isEmpty()) {
                    createOrUpdateProfiles(vpnProfileList);
                }
                // Orphan deletion runs after create/update. Profiles in the stored list are in
                // currentVpnSettingsList and are kept.
                deleteOrphanedProfiles(vpnProfileList);
                // Reached only when every profile was handed to a manager without an exception. A
                // missing manager throws before this call.
                vpnSettingsStorage.updatePendingVpnSettings(false);
            }
        }
    }

    private void doWipeInternal(List<VpnProfile> vpnProfileList) throws VpnSettingsStorageException, FeatureProcessorException {
        // Orphans are removed first. Then each stored profile is deleted by name through the
        // manager that matches its client and protocol.
        deleteOrphanedProfiles(vpnProfileList);
        for (VpnProfile profile : vpnProfileList) {
            // A stored profile with no matching manager throws, which stops the wipe before
            // storage is cleared.
            VpnSettingsManager manager = findVpnManager(VpnProfileMatcher.fromProfile(profile));
            manager.deleteProfile(profile.getProfileName());
        }
    }

    private void createOrUpdateProfiles(@NotNull List<VpnProfile> vpnProfileList) throws FeatureProcessorException {
        for (VpnProfile vpnProfile : vpnProfileList) {
            VpnSettingsManager vpnManager = findVpnManager(VpnProfileMatcher.fromProfile(vpnProfile));
            // Each profile is handled on its own. A false result sends a device error and the loop
            // goes on, while an exception from findVpnManager or setProfile stops the remaining
            // profiles.
            boolean success = vpnManager.setProfile(vpnProfile);
            logger.debug("[VpnSettingsProcessor][createOrUpdateProfiles] - setProfile {manager=%s} returned %s",
                    vpnManager.getClass().getSimpleName(), success);
            if (success) {
                notifyVpnCreated(vpnProfile);
            } else {
                notifyVpnError(vpnProfile);
            }
        }
    }

    private void deleteOrphanedProfiles(List<VpnProfile> currentVpnSettingsList) {
        logger.debug("[VpnSettingsProcessor][deleteOrphanedProfiles] - begin");
        final Collection<String> orphanedProfiles = findOrphanedProfiles(currentVpnSettingsList);
        logger.debug("[VpnSettingsProcessor][deleteOrphanedProfiles] - orphanedProfiles: %s", orphanedProfiles);
        for (String orphanedProfile : orphanedProfiles) {
            for (VpnSettingsManager vpnSettingsManager : vpnManagers.values()) {
                // An orphan name is deleted from every manager that reports it, so a name listed
                // by two managers is removed from both.
                if (vpnSettingsManager.getManagedProfiles().contains(orphanedProfile)) {
                    vpnSettingsManager.deleteProfile(orphanedProfile);
                }
            }
        }
        logger.debug("[VpnSettingsProcessor][deleteOrphanedProfiles] - end");
    }

    private Collection<String> findOrphanedProfiles(List<VpnProfile> currentVpnSettingsList) {
        // Orphans are the names reported by any manager minus the stored profile names. For
        // example, managed {A,B,C} with stored A and C leaves {B}. The set is newly built, so
        // removeAll leaves the managers' own collections untouched.
        final Set<String> managedProfiles = findManagedProfiles();
        managedProfiles.removeAll(toProfileNames(currentVpnSettingsList));
        return managedProfiles;
    }

    private Set<String> findManagedProfiles() {
        Set<String> managedProfiles = new HashSet<>();
        for (VpnSettingsManager vpnSettingsManager : vpnManagers.values()) {
            managedProfiles.addAll(vpnSettingsManager.getManagedProfiles());
        }
        return managedProfiles;
    }

    private VpnSettingsManager findVpnManager(VpnProfileMatcher vpnProfileMatcher) throws FeatureProcessorException {
        // The lookup relies on VpnProfileMatcher equality. A pair with no entry raises
        // FeatureProcessorException with no cause.
        final VpnSettingsManager vpnManager = vpnManagers.get(vpnProfileMatcher);
        if (vpnManager == null) {
            throw new FeatureProcessorException("vpn", (Throwable) null);
        }
        return vpnManager;
    }

    private void notifyVpnError(VpnProfile vpnProfile) {
        // The error text comes from a string resource, with the operation name and the profile
        // name as format arguments.
        final String message = context.getString(R.string.error_vpn_config, "setProfile", vpnProfile.getProfileName());
        messageBus.sendMessageSilently(DsMessage.make(message, McEvent.DEVICE_ERROR));
    }

    private void notifyVpnCreated(VpnProfile vpnProfile) {
        final Bundle bundle = new Bundle();
        bundle.putString(VpnEvents.EXTRA_ACCOUNT_NAME, vpnProfile.getProfileName());
        // Listeners receive the profile name under EXTRA_ACCOUNT_NAME.
        messageBus.sendMessageAsync(Message.forDestinationAndAction(VpnEvents.VPN_ACCOUNT_CREATED, null, bundle));
    }

    /**
     * Collects the distinct profile names of a list. An empty list gives an empty set.
     */
    static Collection<String> toProfileNames(List<VpnProfile> currentVpnSettingsList) {
        Set<String> profileNames = new HashSet<>();
        for (final VpnProfile vpnProfile : currentVpnSettingsList) {
            profileNames.add(vpnProfile.getProfileName());
        }
        return profileNames;
    }

}
