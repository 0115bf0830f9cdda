/*
 * Shared base for providers that cache a percentage taken from broadcasts; getPercentage ignores
 * its argument and reports the last stored value.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.os.Bundle;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
* Base class for calculating signal strength
* */

public abstract class BaseSignalStrength implements SignalStrengthProvider {
    private int percentage;

    @Override
    public Optional<Integer> getPercentage(@NotNull SignalStrength signal) {
        // Zero or a negative value counts as no reading, so setPercentage(0) clears any earlier
        // result.
        return this.percentage > 0
                ? Optional.of(this.percentage)
                : Optional.<Integer>absent();
    }

    protected void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * Matches case-insensitively on substrings and returns the first hit in keySet order; with no
     * hit it returns the query itself, which then fails containsKey.
     */
    protected String lookupOriginalBundleKey(Bundle bundle, String value) {
        for(String key : bundle.keySet()) {
            if(key.toLowerCase().contains(value.toLowerCase())) {
                return key;
            }
        }
        return value;
    }
}
