/*
 * Holds the shared logic for features that block one tethering interface. setFeatureState stores
 * an in-memory restriction flag, tears tethering down through handleInternalDisable when turning
 * on, and restores it through handleInternalEnable when turning off, unless the stored
 * DisableAllTethering setting is true. It then registers a receiver for tether-state broadcasts,
 * or unregisters it; while the flag is set and tethering is supported, the receiver passes each
 * broadcast to handleConflictIntentReceived so a subclass can undo a tether started again.
 * Subclasses supply the interface regexes and the enable, disable and tethered checks; findIface
 * and removeTether match those regexes against the tethered interfaces.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

/**
 * Base tethering control feature class that could be used to disable/enable any specified tethering interface.
 * Encapsulates logic to handle all associated tethering connections changes recv'ed from Android OS.
 */
public abstract class BaseTetheringControlFeature extends BooleanBaseFeature {

    private final Context context;
    /**
     * Kept here, as well as passed to the superclass, so isDisableAllTetheringFeatureActive can
     * read another feature's stored value.
     */
    private final SettingsStorage settingsStorage;
    private final ConnectivityManager connectivityManager;

    private BroadcastReceiverActionHelper receiverActionHelper;

    // this is used to remember feature status value
    private boolean featureRestrictionState;

    /**
     * Skips broadcasts while the restriction flag is false or tethering is unsupported. A
     * DeviceFeatureException from the subclass handler is logged and not rethrown.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (isFeatureEnabled() && getConnectivityManager().isTetheringSupported()) {
                final Logger logger = getLogger();
                logger.debug("[%s] @broadcastReceiver, {intent=%s}", getClass().getSimpleName(), intent);

                try {
                    handleConflictIntentReceived(context, intent);
                } catch (DeviceFeatureException fe) {
                    logger.error(
                            String.format("[%s] broadcastReceiver, {intent=%s}", getClass().getSimpleName(), intent),
                            fe);
                }
            }
        }
    };

    protected BaseTetheringControlFeature(@NotNull final Context context, @NotNull final SettingsStorage storage,
                                          @NotNull final String featureKeyName, @NotNull final ConnectivityManager connManager, @NotNull final Logger logger) {

        super(storage, createKey(featureKeyName), logger);

        settingsStorage = storage;
        this.context = context;
        connectivityManager = connManager;
        receiverActionHelper = new BroadcastReceiverActionHelper(context);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Returns the in-memory flag, not the stored setting, so it reads false after construction
        // until setFeatureState runs.
        return featureRestrictionState;
    }

    protected void registerContextReceiver(@NotNull final String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        unregisterContextReceiver();

        featureRestrictionState = false;

        super.rollback();
    }

    @Override
    protected void setFeatureState(final boolean enable) throws DeviceFeatureException {
        // Disable runs before the flag is updated, so subclass code called from
        // handleInternalDisable still sees the previous flag value.
        if (enable) {
            if (connectivityManager.isTetheringSupported()) {
                handleInternalDisable();
            } else {
                getLogger().warn("[%s] Tethering not supported on device", getClass().getSimpleName());
            }
        }

        featureRestrictionState = enable;

        // enable only if we have to (no other mutually exclusive features are supported/enforced)
        if (!enable && connectivityManager.isTetheringSupported() && !isDisableAllTetheringFeatureActive(settingsStorage)) {
            handleInternalEnable();
        }

        //make sure our receiver is registered so we can block the functionality
        if (isFeatureEnabled()) {
            registerContextReceiver(ConnectivityManager.ACTION_TETHER_STATE_CHANGED);
        } else {
            unregisterContextReceiver();
        }
    }

    /**
     * Calls setFeatureState directly without going through the superclass;
     * Enterprise40DisableAllTethering uses it to drive each child feature.
     */
    public void setFeatureStateWrapper(final boolean enable) throws DeviceFeatureException {
        setFeatureState(enable);
    }

    /**
     * Returns the first interface, in ifaces order, that fully matches any regex (String.matches
     * needs a whole-string match), or null. For example, ifaces {"rndis0", "bt-pan"} with regexes
     * {"bt.*"} returns "bt-pan", and the regex "bt" alone would match nothing.
     */
    public static String findIface(final String[] ifaces, final String[] regexes) {
        // "For example: PTP1, rndis4"
        for (String iface : ifaces) {
            // "For example: .*"
            for (String regex : regexes) {
                if (iface.matches(regex)) {
                    return iface;
                }
            }
        }
        return null;
    }

    /**
     * Untethers at most one interface, the first tethered one that matches; an absent or empty
     * regex array does nothing.
     */
    protected void removeTether(Optional<String[]> ifRegexs) {
        if (ifRegexs.isPresent() && ifRegexs.get().length > 0) {
            String iface = findIface(connectivityManager.getTetheredIfaces(), ifRegexs.get());
            if (iface != null && iface.length() > 0) {
                connectivityManager.untether(iface);
            }
        }
    }

    protected ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Reads DisableAllTethering from the DeviceFeature section, treating an absent boolean as
     * false.
     */
    private static boolean isDisableAllTetheringFeatureActive(@NotNull final SettingsStorage storage) {
        return storage.getValue(StorageKey.forSectionAndKey("DeviceFeature", "DisableAllTethering"))
                .getBoolean().or(Boolean.FALSE);
    }

    protected abstract boolean isInterfaceCurrentlyTethered();

    protected abstract boolean isInterfaceTetherable();

    protected abstract Optional<String[]> getInterfaceTetherRegexs();

    protected abstract void handleConflictIntentReceived(final Context context, final Intent intent) throws DeviceFeatureException;

    protected abstract void handleInternalEnable() throws DeviceFeatureException;

    /**
     * Default disable: drops one matching tethered interface, then logs the regex Optional.
     */
    protected void handleInternalDisable() throws DeviceFeatureException {
        removeTether(getInterfaceTetherRegexs());
        getLogger().debug("[%s] Removed tether interface {%s}", getClass().getSimpleName(), getInterfaceTetherRegexs());
    }
}
