/*
 * Boolean feature for multi-window (split view) restriction through Samsung KioskMode, where
 * enabled means multi-window is not allowed. A missing platform method on the read path becomes a
 * DeviceFeatureException.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for Multi Window Mode restriction/ Split View feature.
 *
 */
public class DisableMultiWindowFeature extends BooleanBaseFeature {

    private static final String DISABLE_MULTI_WINDOW = "DisableMultiWindow";
    private final KioskMode kioskMode;

    /**
     * Constructor of the Feature Object
     *
     * @param context
     * @param settingsStorage
     * @param logger
     */
    @Inject
    public DisableMultiWindowFeature(@NotNull final Context context,
                                  @NotNull final SettingsStorage settingsStorage,
                                  @NotNull final Logger logger) {

        super(settingsStorage, createKey(DISABLE_MULTI_WINDOW), logger);
        // Obtained once from the injected context and reused for every read and write.
        kioskMode = KioskMode.getInstance(context);
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        try {
            return !kioskMode.isMultiWindowModeAllowed();
        } catch (NoSuchMethodError e) {
            getLogger().warn("Feature DisableMultiWindow is not supported");
            throw new DeviceFeatureException(e);
        }
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // No matching catch exists on the write path, so a missing allowMultiWindowMode surfaces
        // as the raw NoSuchMethodError.
        kioskMode.allowMultiWindowMode(!expectedState);
    }
}
