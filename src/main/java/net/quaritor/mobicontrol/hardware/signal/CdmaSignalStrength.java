/*
 * Derives a CDMA percentage directly from the SignalStrength passed in by combining the absolute
 * dBm and Ec/Io readings; a GSM signal yields absent.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class CdmaSignalStrength implements SignalStrengthProvider {
    private final static int MIN_SIGNAL_CDMA_DBM = -115;
    private final static int MIN_SIGNAL_CDMA_ECIO = -170;

    private final static int MAX_SIGNAL_CDMA_DBM = -60;
    private final static int MAX_SIGNAL_CDMA_ECIO = -80;

    private final Logger logger;

    @Inject
    public CdmaSignalStrength(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Optional<Integer> getPercentage(@NotNull SignalStrength signal) {
        int percentage = 0;

        if(!signal.isGsm()) {
            int cellDbm = Math.abs(signal.getCdmaDbm());
            int cellEcio = Math.abs(signal.getCdmaEcio());
            percentage = convertToPercentageCdma(cellDbm, cellEcio);
        }

        return percentage > 0
                ? Optional.of(percentage)
                : Optional.<Integer>absent();
    }

    private int convertToPercentageCdma(int cellDbm, int cellEcio) {
        int percentage = 0;
        // Both divisors are integer divisions that come to 1 (100/55 and 100/90), so each offset
        // is the absolute reading minus 60 or 80; -75 dBm and -100 Ec/Io give offsets 15 and 20.
        int signalDbm = (cellDbm + MAX_SIGNAL_CDMA_DBM) * (HUNDRED_PERCENT / (MAX_SIGNAL_CDMA_DBM - MIN_SIGNAL_CDMA_DBM));
        int signalEcio = (cellEcio + MAX_SIGNAL_CDMA_ECIO) * (HUNDRED_PERCENT / (MAX_SIGNAL_CDMA_ECIO - MIN_SIGNAL_CDMA_ECIO));

        logger.debug("[%s][convertToPercentageCdma] calculate cellular signal signalDbm=%d, signalEcio=%d.",
                getClass().getSimpleName(), signalDbm,  signalEcio);

        // A negative offset means that reading lies above its max; if only one offset is negative,
        // the other one is subtracted from 100, and if both are negative the result is 0, reported
        // as absent.
        if(signalDbm < 0 || signalEcio < 0) {
            if(signalDbm < 0 && signalEcio < 0)
                percentage = 0;
            else if(signalDbm < 0 && signalEcio >= 0)
                percentage = HUNDRED_PERCENT - signalEcio;
            else
                percentage = HUNDRED_PERCENT - signalDbm;
        } else {
            // With both offsets non-negative, the smaller one is subtracted: offsets 15 and 20
            // give 100 - 15 = 85.
            if(signalDbm >= signalEcio) {
                percentage = HUNDRED_PERCENT - signalEcio;
            } else {
                percentage = HUNDRED_PERCENT - signalDbm;
            }
        }

        return percentage;
    }

}
