/*
 * Converts the GSM strength of the SignalStrength passed in into a percentage; non-GSM signals and
 * readings outside 3..98 yield absent.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class GsmSignalStrength implements SignalStrengthProvider {
    /**
     * Readings below 3 leave the percentage at 0, which becomes absent.
     */
    private final static int MIN_SIGNAL_GSM = 3;

    private final static int MAX_SIGNAL_GSM_LOW = 12;
    private final static int MAX_SIGNAL_GSM_HIGN = 98;

    private final Logger logger;

    @Inject
    public GsmSignalStrength(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Optional<Integer> getPercentage(@NotNull SignalStrength signal) {
        int percentage = 0;
        if(signal.isGsm()) {
            int gsmStrength = signal.getGsmSignalStrength();
            percentage = convertToPercentageGsm(gsmStrength);
        }

        return percentage > 0
                ? Optional.of(percentage)
                : Optional.<Integer>absent();
    }

    /**
     * Readings 12..98 saturate at 100, while 3..11 scale against 12 in integer arithmetic: 6 gives
     * 6*100/12 = 50, and 3 gives 25.
     */
    private int convertToPercentageGsm(int gsmStrength) {
        int percentage = 0;
        // Anything outside 3..98, such as 99, stays at 0 and becomes absent.
        if(isInAdmisibleGsmRange(gsmStrength)) {
            logger.debug("[%s][convertToPercentageGsm] Cellular GSM signal was changed = %d.", getClass().getSimpleName(), gsmStrength);
            if(isInMaxGsmRange(gsmStrength))
                percentage = HUNDRED_PERCENT;
            else
                percentage = gsmStrength * HUNDRED_PERCENT / MAX_SIGNAL_GSM_LOW;
        }

        return percentage;
    }

    private boolean isInAdmisibleGsmRange(int gsmStrength) {
        return gsmStrength >= MIN_SIGNAL_GSM && gsmStrength <= MAX_SIGNAL_GSM_HIGN;
    }

    private boolean isInMaxGsmRange(int gsmStrength) {
        return gsmStrength >= MAX_SIGNAL_GSM_LOW && gsmStrength <= MAX_SIGNAL_GSM_HIGN;
    }

}
