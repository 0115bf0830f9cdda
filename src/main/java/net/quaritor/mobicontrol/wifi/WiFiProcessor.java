/*
 * Keeps the device's saved Wi-Fi access points in line with the settings held in
 * WifiSettingsStorage. The public apply, reApply, wipe and addWifiAccessPoint calls only queue
 * tasks on the execution pipeline. The queued work first makes sure the radio is on through
 * enableWifiRadioSync. It then adds or updates each stored entry, deletes SSIDs that dropped out
 * since the last run, and records the new SSID list for the next comparison. wipe also runs when
 * the agentWipe message arrives on the message bus.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * Feature processor implementation for processing Wifi settings to the Wifi access point configuration
 */
@Subscriber
public class WiFiProcessor implements FeatureProcessor {

    /**
     * Timeout in ms to wait for radio to be on
     */
    private static final int RADIO_ON_TIMEOUT = 5000;

    /**
     * Monitor shared by the state-change receiver in enableWifiRadioSync, which calls notifyAll on
     * it, and by waitForWifiOn, which waits on it with a timeout.
     */
    private final Object wifiSync = new Object();

    private final WifiSettingsStorage settingsStorage;

    private final WiFiManager sotiWifiManager;

    private final ExecutionPipeline executionPipeline;

    private final Context context;

    private final MessageBus messageBus;

    private final Logger logger;


    @Inject
    public WiFiProcessor(@NotNull final Context context,
                         @NotNull final WiFiManager sotiWifiManager,
                         @NotNull final WifiSettingsStorage settingsStorage,
                         @NotNull final ExecutionPipeline executionPipeline,
                         @NotNull final MessageBus messageBus,
                         @NotNull final Logger logger) {
        this.context = context;
        this.sotiWifiManager = sotiWifiManager;
        this.settingsStorage = settingsStorage;
        this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // The work runs later on the pipeline rather than on the caller's thread, so this returns
        // before any access point changes; exceptions from doApply are thrown from the task's
        // executeInternal, not from here.
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        });
    }

    @Override
    public void rollback() {
    }

    /**
     * Queues work the same way as apply, but doReApply skips the remove-all check and passes
     * forceCreate=true, so every stored entry is added again even when an access point with its
     * SSID already exists.
     */
    public void reApply() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doReApply();
            }
        });
    }

    /**
     * Reached both directly and through the message bus on agentWipe; it only queues doWipe, so a
     * wipe requested from handleCleanupWifiSettings runs after the current task.
     */
    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipe();
            }
        });
    }

    /**
     * Add a new access point configuration to the system
     *
     * @param settings Wifi access point configuration to add
     */
    public void addWifiAccessPoint(final WifiSettings settings) {
        // Adds the access point without recording its SSID in settingsStorage.
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                sotiWifiManager.addAccessPoint(settings);
            }
        });
    }

    public void startScan() {
        // Unlike the other public calls, this runs directly on the caller's thread, not through
        // the pipeline.
        sotiWifiManager.startScan();
    }

    /**
     * Handles the Apply request made while installing policy.
     *
     * @throws FeatureProcessorException Thrown when WiFi is not supported on the device
     */
    private void doApply() throws FeatureProcessorException {
        // When storage asks for everything to be removed, a wipe replaces the apply; the support
        // check and radio enabling then happen inside doWipe.
        boolean isWipeNeeded = settingsStorage.shouldRemoveAll();
        if (isWipeNeeded) {
            doWipe();
        } else {
            if (!sotiWifiManager.isWifiSupported(context)) {
                throw new FeatureProcessorException("WifiAp", (Throwable) null);
            } else {
                // Settings are written only once the radio reports enabled; if it is still off
                // after the 5000 ms wait, apply does nothing and throws nothing.
                if (enableWifiRadioSync()) {
                    internalApply(false);
                }
            }
        }
    }

    private void doReApply() throws FeatureProcessorException {
        if (!sotiWifiManager.isWifiSupported(context)) {
            throw new FeatureProcessorException("WifiAp", (Throwable) null);
        } else {
            if (enableWifiRadioSync()) {
                internalApply(true);
            }
        }
    }

    /**
     * Wipe
     */
    private void doWipe() {
        // On a device without Wi-Fi support nothing is deleted and storage is not cleared.
        if (sotiWifiManager.isWifiSupported(context)) {

            if (sotiWifiManager.isWifiEnabled()) {
                internalWipe();
            } else {
                // If the radio was off, it is turned on only for the deletions and switched back
                // off afterwards, leaving it as it was found; if it fails to come on, nothing is
                // deleted and storage is kept.
                if (enableWifiRadioSync()) {
                    internalWipe();
                    sotiWifiManager.setWifiEnabled(false);
                }
            }
        }
    }

    /**
     * Synchronized on this instance, like internalWipe, so an apply and a wipe never interleave
     * their storage reads and writes.
     */
    private synchronized void internalApply(final boolean forceCreate) {
        // The previous run's SSID list is read before any change so cleanup can compare it with
        // what this run applies; storing the new list last makes it the baseline for the next run.
        List<String> oldSSIDList = settingsStorage.readSSIDList();
        int count = settingsStorage.size();
        if (count > 0 || !oldSSIDList.isEmpty()) {
            logger.info("[WifiProcessor][apply] Applying Wifi settings ..");
        }
        List<String> newSSIDList = handleAddOrUpdateWifiSettings(count, forceCreate);
        handleCleanupWifiSettings(oldSSIDList, newSSIDList);
        settingsStorage.storeSSIDList(newSSIDList);
    }

    private synchronized void internalWipe() {
        int count = settingsStorage.size();
        if (count > 0) {
            logger.info("[WifiProcessor][wipe] Wiping Wifi settings ..");
        }
        // Only entries that pass isValidWifiSettings and have a matching access point on the
        // device are deleted, but storage is cleared for all of them.
        for (int i = 0; i < count; i++) {
            WifiSettings settings = settingsStorage.get(i);
            if (BaseWifiConfigurationHelper.isValidWifiSettings(settings)) {
                AccessPointConfiguration configuration = sotiWifiManager.findAccessPoint(settings.getSsid());
                if (configuration.isPresent()) {
                    sotiWifiManager.deleteAccessPoint(configuration);
                }
            }
        }
        settingsStorage.clear();
    }

    private List<String> handleAddOrUpdateWifiSettings(int count, boolean forceCreate) {
        List<String> currentList = new LinkedList<String>();
        // Each stored entry's SSID is collected in storage order, duplicates included, to form the
        // new baseline list.
        for (int i = 0; i < count; i++) {
            WifiSettings settings = settingsStorage.get(i);
            currentList.add(settings.getSsid());
            AccessPointConfiguration configuration = sotiWifiManager.findAccessPoint(settings.getSsid());

            // An existing access point is updated in place unless forceCreate is set, in which
            // case a new one is added; an SSID with no access point is always added.
            if (configuration.isPresent() && !forceCreate) {
                logger.debug("[WiFiProcessor][handleAddOrUpdateWifiSettings] Updating WiFi %s", settings.getSsid());
                sotiWifiManager.updateAccessPoint(settings, configuration);
            } else {
                logger.debug("[WiFiProcessor][handleAddOrUpdateWifiSettings] Adding WiFi %s", settings.getSsid());
                sotiWifiManager.addAccessPoint(settings);
            }

            // The created/updated message depends only on whether the access point existed
            // beforehand, so a forced add over an existing SSID is reported as updated.
            int messageResId = configuration.isPresent() ?
                    R.string.wifi_proxy_configuration_updated : R.string.wifi_proxy_configuration_created;
            String message = context.getString(messageResId, settings.getSsid());
            messageBus.sendMessageSilently(DsMessage.make(message, McEvent.CUSTOM_MESSAGE));
        }

        return currentList;
    }

    private void handleCleanupWifiSettings(@NotNull List<String> oldSSIDList, @NotNull List<String> newSSIDList) {
        List<String> changedItems = getChangedSSIDItems(newSSIDList, oldSSIDList);
        logger.info("[WiFiProcessor] Changed SSIDs since last operation={%s}", Joiner.on(";").join(changedItems));
        // An empty new list, for example storage with zero entries, also queues a full wipe; SSIDs
        // from the previous run are still deleted one by one below. An empty old list means there
        // is nothing from a previous run to delete.
        if (newSSIDList.isEmpty()) {
            logger.info("[WiFiProcessor] Wiping settings from clean up ..");
            wipe();
        }
        if (!oldSSIDList.isEmpty()) {
            logger.debug("[WiFiProcessor][handleCleanupWifiSettings] Old SSID is empty, nothing to remove");
            // Only SSIDs in the old list and missing from the new one are deleted. For old [A,B]
            // and new [B,C] the changed set is {A,C}, and only A is removed; an SSID whose access
            // point is already gone is logged and skipped.
            for (String wifiSSID : changedItems) {
                logger.debug("[WiFiProcessor][handleCleanupWifiSettings] Checking %s", wifiSSID);
                if (oldSSIDList.contains(wifiSSID) && !newSSIDList.contains(wifiSSID)) {
                    logger.info("[WiFiProcessor] Settings {SSID=%s} is no longer in new profile list.", wifiSSID);
                    AccessPointConfiguration configuration = sotiWifiManager.findAccessPoint(wifiSSID);
                    if (configuration.isPresent()) {
                        sotiWifiManager.deleteAccessPoint(configuration);
                    } else {
                        logger.error("[WiFiProcessor] SSID[%s] was not found. skip..", wifiSSID);
                    }
                }
            }
        }
    }

    /**
     * Returns the symmetric difference of the two lists, the union minus the intersection. Passing
     * through HashSet drops duplicates and the input order, so the order of the returned list is
     * not defined by the inputs.
     */
    private static List<String> getChangedSSIDItems(List<String> newSSIDList, List<String> oldSSIDList) {
        Collection<String> oldConfig = new LinkedList<String>(oldSSIDList);
        Collection<String> newConfig = new LinkedList<String>(newSSIDList);

        Collection<String> similar = new HashSet<String>(oldConfig);
        Collection<String> difference = new HashSet<String>();
        difference.addAll(oldConfig);
        difference.addAll(newConfig);
        similar.retainAll(newConfig);
        difference.removeAll(similar);

        return new LinkedList<String>(difference);
    }

    /**
     * Successful return from this method implies that the wifi radio has been turned on
     *
     * @return Returns true if the wifi radio is enabled
     */
    public boolean enableWifiRadioSync() {
        // Starts true so an already-enabled radio returns at once without registering a receiver.
        boolean result = true;
        if (!sotiWifiManager.isWifiEnabled()) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                            == WifiManager.WIFI_STATE_ENABLED) {
                        synchronized (wifiSync) {
                            wifiSync.notifyAll();
                        }
                    }
                }
            };
            // The receiver is registered before the radio is switched on so the ENABLED broadcast
            // cannot be missed between the two calls.
            context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            sotiWifiManager.setWifiEnabled(true);
            waitForWifiOn(RADIO_ON_TIMEOUT);
            context.unregisterReceiver(receiver);
            // The state is read again from the manager rather than trusting the wakeup, because
            // waitForWifiOn also returns on timeout or interruption.
            result = sotiWifiManager.isWifiEnabled();
        }
        return result;
    }

    /**
     * No guarantee that the wifi would have been enabled successfully
     *
     * @param timeout time to wait for wifi to be enabled
     */
    private void waitForWifiOn(long timeout) {
        // Re-checks the state first, so a radio that came on before this point does not cost the
        // full timeout; otherwise the wait ends at the first notifyAll or after timeout ms.
        if (!sotiWifiManager.isWifiEnabled()) {
            synchronized (wifiSync) {
                try {
                    wifiSync.wait(timeout);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }


}
