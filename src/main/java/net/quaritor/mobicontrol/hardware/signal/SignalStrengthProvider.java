/*
 * Contract for turning an Android SignalStrength into an optional percentage on the shared
 * HUNDRED_PERCENT scale.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

public interface SignalStrengthProvider {
    final int HUNDRED_PERCENT = 100;
    /**
     * @return calculated percentage
     * */
    Optional<Integer> getPercentage(SignalStrength signal);
}
