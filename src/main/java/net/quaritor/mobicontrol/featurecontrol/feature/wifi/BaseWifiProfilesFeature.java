/*
 * Enforces a Wi-Fi profile policy that keeps the device's configured networks in line with the
 * SSIDs stored in WifiSettingsStorage (the managed list). Enabling the feature snapshots the
 * configured networks and the connected network as a restore point. It then starts a fixed-rate
 * timer and registers a receiver for supplicant and AP state changes. Both the timer and the
 * receiver call the subclass hook onCheckWifiProfilesPolicyConflict, which can use
 * restoreNetworkConfigForPolicy to re-add changed or forgotten managed profiles and
 * removeNetworkConfigForPolicy to drop new unmanaged ones. The managed list and the snapshot are
 * shared by the timer, receiver, message bus and pipeline callbacks, and the managed list is
 * guarded by managedSyncLock.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.appcontrol.BaseListedItemsPreference;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.AccessPointConfiguration;
import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.WiFiManager;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The subscription routes settings_changed bus messages to receive, which recalculates the restore
 * point.
 */
@Subscribe(@To("net.quaritor.mobicontrol.wifi.settings_changed"))
public abstract class BaseWifiProfilesFeature extends BooleanBaseFeature implements MessageListener {

    /**
     * Listed-items preference stored under "DisabledSSIDs"; restoreNetworkInternal never re-adds
     * an SSID held here.
     */
    final static class MdmDisabledWiFiPref extends BaseListedItemsPreference {

        protected MdmDisabledWiFiPref(@NotNull Context context) {
            super(context, "DisabledSSIDs");
        }
    }

    /**
     * Returned by getSavedWifiConfigurationList until the first restore point has been calculated.
     */
    private static final List<WifiConfiguration> EMPTY_CONFIGURATIONS_LIST = Collections.emptyList();

    /**
     * Static, so one instance is shared by every feature instance; it is built with the context of
     * the first caller of getMdmDisabledWiFiPref.
     */
    private static volatile MdmDisabledWiFiPref mdmDisabledWiFiPref;
    private final Context context;
    private final WifiSettingsStorage wifiSettingsStorage;
    private final WiFiManager sotiWifiManager;
    private final BaseWifiConfigurationHelper wifiConfigurationHelper;
    private final FeatureToaster toaster;
    private final ExecutionPipeline executionPipeline;
    private final Object managedSyncLock = new Object();

    /**
     * Both values are in milliseconds, as Timer.scheduleAtFixedRate expects: the first check runs
     * 2 s after enabling and then every 8 s.
     */
    protected static final int WIFI_MONITOR_DELAY = 2000;
    protected static final int WIFI_MONITOR_TIMEOUT = 8000;

    private int wifiMonitorDelay = WIFI_MONITOR_DELAY;
    private int wifiMonitorTimeout = WIFI_MONITOR_TIMEOUT;

    /**
     * Configuration of the network connected when the restore point was taken with
     * includeLastGoodConfig; handleRestoreActiveWifi re-enables it.
     */
    private WifiConfiguration lastGoodWifiConfig;
    /**
     * Configured networks at the last restore point; networks whose id appears here count as
     * pre-existing and are never removed by checkAndRemoveNetwork.
     */
    private List<WifiConfiguration> savedWifiConfigurationList;

    // Accessed from several threads, hence guarded by managedSyncLock.
    private final List<String> managedSSIDList;

    /**
     * Held in memory only; isFeatureEnabled reports this value rather than querying the device, so
     * it starts false after construction.
     */
    private boolean featureState;

    /**
     * Null while the feature is disabled; set by installMonitorTimer and cleared by
     * cancelMonitorTimer.
     */
    private Timer wiFiProfileConfigMonitor;
    private final WifiManager wifiManager;
    private final BroadcastReceiverActionHelper receiverActionHelper;

    protected BaseWifiProfilesFeature(
            @NotNull Context context,
            @NotNull BaseWifiConfigurationHelper wifiConfigurationHelper,
            @NotNull WifiSettingsStorage wifiSettingsStorage,
            @NotNull WiFiManager sotiWifiManager,
            @NotNull SettingsStorage settingsStorage,
            @NotNull String featureKeyName,
            @NotNull FeatureToaster toaster,
            @NotNull ExecutionPipeline executionPipeline,
            @NotNull Logger logger) {
        super(settingsStorage, createKey(featureKeyName), logger);

        this.context = context;
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.sotiWifiManager = sotiWifiManager;
        this.wifiConfigurationHelper = wifiConfigurationHelper;
        this.toaster = toaster;
        this.executionPipeline = executionPipeline;
        this.managedSSIDList = new LinkedList<String>();
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isFeatureEnabled() {
        return this.featureState;
    }

    protected static MdmDisabledWiFiPref getMdmDisabledWiFiPref(Context context) {
        if (mdmDisabledWiFiPref == null) {
            mdmDisabledWiFiPref = new MdmDisabledWiFiPref(context);
        }
        return  mdmDisabledWiFiPref;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    || intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

                getLogger().debug("[%s] Wi-Fi AP changed, intent=%s", getTag(), intent);
                if (isFeatureEnabled()) {
                    onCheckWifiProfilesPolicyConflict(getWifiManager().getConnectionInfo());
                }
            }
        }
    };

    protected void registerContextReceiver(@NotNull final String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        if (getWifiManager() != null) {
            this.featureState = expectedState;

            if (this.featureState) {
                calculateRestorePoint(true);
                installMonitorTimer();
            } else {
                if (managedSSIDList != null) {
                    synchronized (managedSyncLock) {
                        managedSSIDList.clear();
                    }
                }
                cancelMonitorTimer();
            }

            if (isFeatureEnabled()) {
                registerContextReceiver(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, "android.net.wifi.WIFI_AP_STATE_CHANGED");
            } else {
                unregisterContextReceiver();
            }
        }
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        unregisterContextReceiver();

        super.rollback();
    }

    /**
     * Synchronized on this, so a timer tick and an MDM message cannot rebuild the restore point at
     * the same time. The snapshot is taken before prepareManagedSSIDList because that call logs
     * the snapshot's SSIDs. Passing false keeps the previous lastGoodWifiConfig.
     */
    protected synchronized void calculateRestorePoint(boolean includeLastGoodConfig) {
        getLogger().debug("[%s] Calculating restore point ..", getTag());
        synchronized (managedSyncLock) {
            this.savedWifiConfigurationList = this.wifiManager.getConfiguredNetworks();
        }
        prepareManagedSSIDList();
        if (includeLastGoodConfig) {
            prepareLastGoodWifiConfig();
        }
    }

    /**
     * Called with the live connection info from the receiver and with null from each timer tick.
     */
    abstract protected void onCheckWifiProfilesPolicyConflict(@Nullable WifiInfo wifiInfo);

    protected FeatureToaster getToaster() {
        return toaster;
    }

    protected void cancelMonitorTimer() {
        if (wiFiProfileConfigMonitor != null) {
            wiFiProfileConfigMonitor.cancel();
            wiFiProfileConfigMonitor = null;
        }
    }

    /**
     * Runs on the Timer's own thread using the delay and period in effect at this call. Each tick
     * re-checks isFeatureEnabled, because a tick may still fire around cancellation.
     */
    protected void installMonitorTimer() {
        wiFiProfileConfigMonitor = new Timer();
        wiFiProfileConfigMonitor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isFeatureEnabled()) {
                    handleRestrictionAtMonitorTimeout();
                }
            }

            // Rebuilds the managed list from storage and runs the policy check. It then reconnects
            // the last good network only when Wi-Fi is on, there is no connection info and that
            // network's SSID is managed.
            private void handleRestrictionAtMonitorTimeout() {
                prepareManagedSSIDList();
                onCheckWifiProfilesPolicyConflict(null);

                WifiConfiguration lastConfig = getLastGoodWifiConfig();
                if (lastConfig != null
                        && getWifiManager().isWifiEnabled()
                        && getWifiManager().getConnectionInfo() == null
                        && isWifiSSIDInManagedList(lastConfig.SSID)) {
                    handleRestoreActiveWifi();
                }
            }
        }, wifiMonitorDelay, wifiMonitorTimeout);
    }

    private void prepareLastGoodWifiConfig() {
        // A negative network id means no network is associated; the previous lastGoodWifiConfig is
        // then left unchanged.
        if (getWifiManager().getConnectionInfo() != null) {
            int networkId = getWifiManager().getConnectionInfo().getNetworkId();
            if (networkId >= 0) {
                lastGoodWifiConfig = BaseWifiConfigurationHelper.findWifiConfiguration(
                        networkId, getWifiManager().getConfiguredNetworks());

                getLogger().debug("[%s] Last good Wi-Fi config=%s", getTag(), lastGoodWifiConfig);
            }
        }
    }

    /**
     * False when the list is empty, so callers treat "no managed SSIDs" the same as "feature
     * disabled".
     */
    protected boolean isWifiManagedListValid() {
        boolean status = (managedSSIDList != null);
        if (status) {
            synchronized (managedSyncLock) {
                status = !managedSSIDList.isEmpty();
            }
        }
        return status;
    }

    /**
     * Looks up the lower-cased SSID first and then the SSID as given. For example, "Office"
     * matches a stored "office" or "Office". For a null or empty SSID the result is just the
     * list's validity, so it is true whenever the list is non-empty.
     */
    public boolean isWifiSSIDInManagedList(String wifiSSID) {
        boolean status = isWifiManagedListValid();
        if (status && wifiSSID != null && wifiSSID.length() > 0) {
            synchronized (managedSyncLock) {
                status = managedSSIDList.contains(wifiSSID.toLowerCase()) || managedSSIDList.contains(wifiSSID);
            }
        }
        return status;
    }

    /**
     * Linear scan of storage under the lock that returns the first non-empty entry whose SSID
     * compareWifiSSID accepts. Returns null for an empty argument or when nothing matches.
     */
    protected WifiSettings getWifiSettingsFromStorage(String wifiSSID) {
        if (!TextUtils.isEmpty(wifiSSID)) {
            synchronized (managedSyncLock) {
                int count = wifiSettingsStorage.size();
                for (int i = 0; i < count; i++) {
                    WifiSettings settings = wifiSettingsStorage.get(i);
                    if (settings != null && settings.getSsid().length() > 0
                            && BaseWifiConfigurationHelper.compareWifiSSID(wifiSSID, settings.getSsid())) {
                        return settings;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the list from scratch on every call. Each non-empty stored SSID is added once, in
     * the form produced by StringUtils.convertToQuotedString, and duplicates are skipped. Storage
     * size is read before the lock is taken.
     */
    protected void prepareManagedSSIDList() {
        if (wifiSettingsStorage != null && managedSSIDList != null) {
            int count = wifiSettingsStorage.size();
            synchronized (managedSyncLock) {
                managedSSIDList.clear();
                for (int i = 0; i < count; i++) {
                    WifiSettings settings = wifiSettingsStorage.get(i);
                    if (settings != null && settings.getSsid().length() > 0) {
                        String ssid = StringUtils.convertToQuotedString(settings.getSsid());
                        if (!managedSSIDList.contains(ssid)) {
                            managedSSIDList.add(ssid);
                        }
                    }
                }
            }
        }

        printDumpManagedSSIDList();
    }

    /**
     * Logs the managed SSIDs and the snapshot's SSIDs, each joined with ";", at verbose level.
     * When the managed list is empty it logs a warning instead.
     */
    private void printDumpManagedSSIDList() {
        if (!isWifiManagedListValid()) {
            getLogger().warn("[%s] **** No managed SSID list provided!", getTag());
        } else {
            Assert.notNull(managedSSIDList, "managedSSIDList parameter can't be null.");

            String wifiSSIDList;
            synchronized (managedSyncLock) {
                wifiSSIDList = StringUtils.joinAppendLast(managedSSIDList, ";");
            }
            List<String> oldConfigSSIDList = new LinkedList<String>();

            List<WifiConfiguration> wifiConfigurationList = getSavedWifiConfigurationList();
            for (WifiConfiguration oldConfig : wifiConfigurationList) {
                oldConfigSSIDList.add(oldConfig.SSID);
            }

            String savedConfigSSIDList = StringUtils.joinAppendLast(oldConfigSSIDList, ";");
            Log.v("soti", String.format("[%s] Managed SSID list: %s {Available old config listing=%s}", getTag(), wifiSSIDList, savedConfigSSIDList));
        }
    }

    private String getTag() {
        return getClass().getSimpleName();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiConfiguration getLastGoodWifiConfig() {
        return lastGoodWifiConfig;
    }

    /**
     * Returns a read-only view of the snapshot, or the shared empty list, so it is never null.
     */
    public List<WifiConfiguration> getSavedWifiConfigurationList() {
        return (savedWifiConfigurationList == null)
                ? EMPTY_CONFIGURATIONS_LIST
                : Collections.unmodifiableList(savedWifiConfigurationList);
    }

    /**
     * Non-positive values fall back to the defaults; for example, (0, 5000) gives a 2000 ms delay
     * and a 5000 ms period. It only affects timers installed afterwards.
     */
    protected void setMonitorParams(int delay, int timeout) {
        wifiMonitorDelay = (delay > 0) ? delay : WIFI_MONITOR_DELAY;
        wifiMonitorTimeout = (timeout > 0) ? timeout : WIFI_MONITOR_TIMEOUT;
    }

    /**
     * True when the id appears in the last snapshot; with no snapshot it is always false.
     */
    protected boolean isNetworkInLastKnownList(int networkId) {
        List<WifiConfiguration> lastKnownList = getSavedWifiConfigurationList();
        if (lastKnownList != null && !lastKnownList.isEmpty()) {
            for (WifiConfiguration wifiConfiguration : lastKnownList) {
                if (wifiConfiguration.networkId == networkId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs asynchronously on the execution pipeline. It iterates a copy of the managed list so the
     * lock isn't held during restoration while the timer rebuilds the list. Each managed SSID is
     * matched by SSID in the old list, then paired by network id with its entry in the new list,
     * which may be absent.
     */
    protected void restoreNetworkConfigForPolicy(final List<WifiConfiguration> oldConfigList, final List<WifiConfiguration> newConfigList) {
        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                Assert.isTrue(isWifiManagedListValid(), "Managed SSID list should be valid!");

                if (oldConfigList != null && newConfigList != null) {
                    Log.v("soti", String.format("[%s] Checking for restoring managed SSID list ..", getTag()));

                    List<String> currentManagedSSIDList = cloneManagedSSIDList();
                    for (String wifiSSID : currentManagedSSIDList) {
                        WifiConfiguration oldConfiguration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(wifiSSID, oldConfigList);
                        if (oldConfiguration == null) {
                            getLogger().error("[%s] Failed restoring profile. No config match found for managed profile {SSID=%s}!",
                                    getTag(), wifiSSID);
                        } else {
                            restoreNetworkInternal(
                                    oldConfiguration,
                                    BaseWifiConfigurationHelper.findWifiConfiguration(oldConfiguration.networkId, newConfigList)
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * MDM-disabled SSIDs are skipped, and only managed SSIDs are handled. If the current entry
     * exists and setup is done, a restore happens only when SSID and id match but the contents
     * differ; a connected modified entry is force-removed first. If the current entry is missing
     * or setup isn't done, the profile is treated as forgotten and re-added from storage.
     */
    private void restoreNetworkInternal(WifiConfiguration oldConfiguration, WifiConfiguration currentConfiguration) {
        if (getMdmDisabledWiFiPref(context).hasItem(oldConfiguration.SSID)) {
            getLogger().debug("[%s] Ignoring profile {SSID=%s} restoration as it was MDM disabled!", getTag(), oldConfiguration.SSID);
            return;
        }

        if (isWifiSSIDInManagedList(oldConfiguration.SSID)) {
            if (currentConfiguration != null && wifiConfigurationHelper.isWifiConfigurationSetupDone(oldConfiguration, getWifiManager())) {
                if (BaseWifiConfigurationHelper.compareWifiSSID(oldConfiguration.SSID, currentConfiguration.SSID)
                        && (oldConfiguration.networkId == currentConfiguration.networkId)
                        && !wifiConfigurationHelper.isWifiConfigurationEquals(oldConfiguration, currentConfiguration)) {

                    if (BaseWifiConfigurationHelper.isWifiConfigConnected(currentConfiguration, getWifiManager())) {
                        getLogger().debug("[%s] Deleting modified profile {SSID=%s} to restore old configuration ..",
                                getTag(), currentConfiguration.SSID);

                        handleNetworkRemoval(currentConfiguration.networkId, currentConfiguration.SSID, true);
                    }

                    getLogger().info("[%s] Modification not allowed. Attempting to restore config {SSID=%s} ..",
                            getTag(), oldConfiguration.SSID);

                    if (handleNetworkAdditionFromStorage(oldConfiguration.SSID)) {
                        toaster.showRestrictionMessage(getToastMessage());
                    }
                }
            } else {
                getLogger().info("[%s] Forget not allowed. Attempting to restore config {SSID=%s} ..",
                        getTag(), oldConfiguration.SSID);

                if (handleNetworkAdditionFromStorage(oldConfiguration.SSID)) {
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        }
    }

    /**
     * Copy taken under the lock; empty when the managed list is empty.
     */
    private List<String> cloneManagedSSIDList() {
        List<String> currentManagedSSIDList = new LinkedList<String>();
        if (isWifiManagedListValid()) {
            synchronized (managedSyncLock) {
                for (String managedSSID : managedSSIDList) {
                    currentManagedSSIDList.add(managedSSID);
                }
            }
        }
        return currentManagedSSIDList;
    }

    /**
     * With valid connection info, only the connected network is considered, and only if it appears
     * in newConfigList. Otherwise every entry in newConfigList is checked. checkAndRemoveNetwork
     * decides whether each one is removed.
     */
    protected void removeNetworkConfigForPolicy(List<WifiConfiguration> newConfigList, WifiInfo wifiInfo) {
        if (BaseWifiConfigurationHelper.isValidWifiInfo(wifiInfo)) {
            if (BaseWifiConfigurationHelper.findWifiConfiguration(wifiInfo.getNetworkId(), newConfigList) != null) {
                checkAndRemoveNetwork(wifiInfo.getNetworkId(), wifiInfo.getSSID());
            }
        } else {
            if (newConfigList != null && !newConfigList.isEmpty()) {
                for (WifiConfiguration wifiConfiguration : newConfigList) {
                    checkAndRemoveNetwork(wifiConfiguration.networkId, wifiConfiguration.SSID);
                }
            }
        }
    }

    /**
     * Only acts when the last good network isn't already connected. enableNetwork with false
     * leaves other networks enabled, and reconnect then triggers the association attempt.
     */
    private void handleRestoreActiveWifi() {
        WifiConfiguration lastGoodConfigForRestore = getLastGoodWifiConfig();
        if (lastGoodConfigForRestore != null
                && !BaseWifiConfigurationHelper.isWifiConfigConnected(lastGoodWifiConfig, getWifiManager())) {
            getLogger().warn("[%s] Restoring last known good configuration {SSID=%s, netId=%s} ..",
                    getTag(), lastGoodConfigForRestore.SSID, lastGoodConfigForRestore.networkId);

            getWifiManager().enableNetwork(lastGoodConfigForRestore.networkId, false);
            getWifiManager().reconnect();
        }
    }

    /**
     * Requires Wi-Fi to be enabled. Any existing entry with the same SSID is removed before the
     * stored settings are added, so the profile is rebuilt from storage rather than merged.
     */
    private synchronized boolean handleNetworkAdditionFromStorage(String wifiSSID) {
        if (getWifiManager() != null && getWifiManager().isWifiEnabled()) {
            WifiSettings wifiSettings = getWifiSettingsFromStorage(wifiSSID);
            if (BaseWifiConfigurationHelper.isValidWifiSettings(wifiSettings)) {
                scrubExistingWifiConfiguration(wifiSSID);
                sotiWifiManager.addAccessPoint(wifiSettings);
            } else {
                getLogger().error("[%s] Invalid Wi-Fi settings in storage for SSID=%s", getTag(), wifiSSID);
            }
        }
        return false;
    }

    /**
     * Negative ids are ignored. A forced call removes the network regardless of the managed list;
     * a non-forced call removes only unmanaged SSIDs and then tries to reconnect the last good
     * network and shows the restriction toast. saveConfiguration persists the removal.
     */
    private synchronized void handleNetworkRemoval(int networkId, String wifiSSID, boolean force) {
        if (getWifiManager() != null && networkId >= 0) {
            getLogger().debug("[%s] Verifying if profile {SSID=%s, force=%s} needs to be removed!", getTag(), wifiSSID, force);
            if (force || !isWifiSSIDInManagedList(wifiSSID)) {
                getWifiManager().removeNetwork(networkId);
                getWifiManager().saveConfiguration();

                if (!force && !isWifiSSIDInManagedList(wifiSSID)) {
                    getLogger().info("[%s] --> Server policy restricts adding new network {SSID=%s}", getTag(), wifiSSID);

                    //try to restore previous active wifi connection
                    handleRestoreActiveWifi();
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        }
    }

    /**
     * Looks the SSID up through the app's WiFiManager and removes the matching platform entry by
     * network id.
     */
    private void scrubExistingWifiConfiguration(String wifiSSID) {
        AccessPointConfiguration configuration = sotiWifiManager.findAccessPoint(wifiSSID);
        if (configuration.isPresent()) {
            getWifiManager().removeNetwork(configuration.get().networkId);
        }
    }

    /**
     * Removes only networks that are unmanaged, have a valid id and were not in the snapshot. For
     * example, id 7 added after the snapshot with an unmanaged SSID is removed, while id 3 from
     * the snapshot is kept.
     */
    private boolean checkAndRemoveNetwork(int networkId, String wifiSSID) {
        boolean removed = false;
        if (!isWifiSSIDInManagedList(wifiSSID) && networkId >= 0 && !isNetworkInLastKnownList(networkId)) {
            handleNetworkRemoval(networkId, wifiSSID, false);
            removed = true;
        }
        return removed;
    }

    /**
     * The restore point is rebuilt without the last good config, so a profile the MDM just pushed
     * counts as pre-existing. A failed add or update (negative result) drops that SSID from the
     * managed list. This lasts only until the next prepareManagedSSIDList rebuild from storage.
     */
    protected void onMdmWifiConfigChanged(String configMode, String wifiSSID, int result) {
        getLogger().info("[%s][onMdmWifiConfigChanged] SSID {%s}, action=%s, result=%d",
                getTag(), wifiSSID, configMode, result);

        // for now recalculate restore point only
        calculateRestorePoint(false);

        boolean managedListChanged = false;
        synchronized (managedSyncLock) {
            if (result < 0
                    && ("WIFI_ADD".equals(configMode) || "WIFI_UPDATE".equals(configMode))
                    && managedSSIDList.contains(wifiSSID)) {
                managedSSIDList.remove(wifiSSID);
                managedListChanged = true;
            }
        }

        if (managedListChanged) {
            printDumpManagedSSIDList();
        }
    }

    @Override
    public void receive(@NotNull final Message message) throws MessageListenerException {
        if (message.isSameDestination("net.quaritor.mobicontrol.wifi.settings_changed")) {
            executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() throws MobiControlException {
                    onMdmWifiConfigChanged(
                            message.getAction(),
                            message.getExtraData().getString("SSID"),
                            message.getExtraData().getInt("result")
                    );
                }
            });
        }
    }
}
