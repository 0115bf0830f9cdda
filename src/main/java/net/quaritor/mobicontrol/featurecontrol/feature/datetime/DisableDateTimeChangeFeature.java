/*
 * Turns the DisableDateTimeChange policy into the DateTimePolicy setting that allows date and time
 * changes, inverting the value both when reading and when writing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.datetime;

import android.app.enterprise.DateTimePolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableDateTimeChangeFeature extends BooleanBaseFeature {

    private final DateTimePolicy dateTimePolicy;

    @Inject
    public DisableDateTimeChangeFeature(@NotNull final SettingsStorage settingsStorage,
                                        @NotNull final DateTimePolicy dateTimePolicy,
                                        @NotNull final Logger logger) {
        super(settingsStorage,
                createKey("DisableDateTimeChange"),
                logger
        );
        this.dateTimePolicy = dateTimePolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Inverted because the policy reports whether changes are enabled: when changes are
        // enabled the restriction is off, so this returns false.
        return !dateTimePolicy.isDateTimeChangeEnabled();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // For example, setFeatureState(true) calls setDateTimeChangeEnabled(false), and
        // isFeatureEnabled then reads true; the two inversions must stay paired.
        dateTimePolicy.setDateTimeChangeEnabled(!expectedState);
    }
}
