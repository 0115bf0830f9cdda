/*
 * Base for features whose desired on/off state is a boolean stored under a single key of the
 * "DeviceFeature" settings section. apply compares the live state reported by the subclass with
 * the stored desired state, calls setFeatureState only when the two differ, and then reads the
 * state back for logging. alwaysApply writes the desired state without that comparison. Rollback
 * restores false, and only when the live state is not already false.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation of {@link DeviceFeature} interface, which is based on SettingsStorage.
 * 
 * The stored boolean value tells whether the feature should be enabled; an absent value means disabled.
 * 
 */
public abstract class BooleanBaseFeature extends BaseDeviceFeature {

    protected static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    private final SettingsStorage settingsStorage;
    private final StorageKey featureKey;
    /**
     * Always false; it is both the value used when the key is absent and the state that rollback
     * restores.
     */
    private final boolean defaultStorageValue;
    private final Logger logger;

    protected BooleanBaseFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull StorageKey featureKey, final @NotNull Logger logger) {
        this.settingsStorage = settingsStorage;
        this.featureKey = featureKey;
        this.defaultStorageValue = false;
        this.logger = logger;
    }

    /**
     * Subclasses use this to build their featureKey; for example, createKey("X") gives section
     * "DeviceFeature" and key "X".
     */
    protected static StorageKey createKey(String featureKeyName) {
        return StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, featureKeyName);
    }

    @Override
    public void apply() throws DeviceFeatureException {
        logger.debug("[BooleanBaseFeature][apply] - begin for '%s' feature", featureKey);

        final boolean isCurrentlyEnabled = isFeatureEnabled();
        // Holds the desired enabled state read from storage, where true means the feature should
        // be on.
        final boolean shouldBeDisabled = shouldFeatureBeEnabled();

        // Skips device calls when nothing needs to change; for example, live true and stored true
        // does nothing, while live false and stored true calls setFeatureState(true).
        if (isCurrentlyEnabled != shouldBeDisabled) {
            logger.debug("[DFC] [%s][apply] - current state=%s, desired state=%s", getClass(), isCurrentlyEnabled, shouldBeDisabled);

            setFeatureState(shouldBeDisabled);

            // Re-read only for the log line, and a state that still differs after setting is not
            // raised as an error.
            final boolean actualState = isFeatureEnabled();

            logger.debug("[DFC] [%s][applied] - current state=%s", getClass(), actualState);
        }
    }

    protected String getToastMessage() {
        // getKeys returns a one-element set, so the message shows the key in set form, for example
        // "[SomeKey]".
        return "Server policies restricts the use of feature: " + getKeys();
    }

    @Override
    public final Set<String> getKeys() {
        // Final, so every boolean feature is identified by exactly its one storage key, which the
        // processor matches against the keys in the settings section.
        return ImmutableSet.of(featureKey.getKey());
    }

    @Override
    protected boolean isWipeNeeded() throws DeviceFeatureException {
        // A feature whose live state is already false is left untouched by rollback.
        return isFeatureEnabled() != defaultStorageValue;
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        logger.info("[DFC] wiping " + getKeys() + " to " + defaultStorageValue);
        setFeatureState(defaultStorageValue);
    }

    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected boolean shouldFeatureBeEnabled() {
        return getSettingsStorage().getValue(featureKey).getBoolean().or(defaultStorageValue);
    }

    /**
     * Unlike apply, this writes the stored state even when the live state already matches, and it
     * does not read the state back.
     */
    protected void alwaysApply() throws DeviceFeatureException {
        final boolean shouldBeDisabled = shouldFeatureBeEnabled();
        setFeatureState(shouldBeDisabled);
    }

    /**
     * Subclasses should override to check if feature is enabled or not
     * 
     * @return true if feature is enabled
     */
    public abstract boolean isFeatureEnabled() throws DeviceFeatureException;

    /**
     * @param enabled
     *            enable or disable feature
     */
    protected abstract void setFeatureState(boolean enabled) throws DeviceFeatureException;
}
