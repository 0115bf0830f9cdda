/*
 * Tracks the LTE signal from signal-strength broadcasts rather than from the SignalStrength
 * argument. The extras of each android.intent.action.SIG_STR message are searched
 * case-insensitively for the isGsm flag and the LTE strength. The converted value is stored
 * through setPercentage, and the inherited getPercentage returns it later; it stays absent until a
 * usable broadcast arrives.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

@Subscriber
public class LteSignalStrength extends BaseSignalStrength {
    private static final String FIELD_IS_GSM = "isGsm";
    private static final String FIELD_LTE_SIGNAL_STRENGTH = "LteSignalStrength";

    private static final int MIN_SIGNAL_LTE = 0;

    private static final int MAX_SIGNAL_LTE_LOW = 12;
    private static final int MAX_SIGNAL_LTE_HIGN = 63;

    private final Logger logger;

    @Inject
    public LteSignalStrength(Logger logger) {
        this.logger = logger;
    }

    /**
     * Every broadcast overwrites the cached value, so a message without the GSM flag or the LTE
     * field clears an earlier reading.
     */
    @Subscribe(@To("android.intent.action.SIG_STR"))
    public void onSignalStrengthChange(Message message) throws MessageListenerException {
        Bundle bundle = message.getExtraData();

        // A missing flag counts as non-GSM.
        boolean isGsm = false;
        String fIsGsm = lookupOriginalBundleKey(bundle, FIELD_IS_GSM);
        if(bundle.containsKey(fIsGsm)) {
            isGsm = bundle.getBoolean(fIsGsm);
        }

        logger.debug("[%s][onReceive] isGsm = %s", getClass().getSimpleName(), String.valueOf(isGsm));

        String fLteSignalStrength = lookupOriginalBundleKey(bundle, FIELD_LTE_SIGNAL_STRENGTH);
        if(isGsm && bundle.containsKey(fLteSignalStrength)) {
            int lteSignalStrength = bundle.getInt(fLteSignalStrength);
            logger.debug("[%s][onReceive] lteSignalStrength = %d", getClass().getSimpleName(), lteSignalStrength);
            // The sign is dropped before conversion, so -9 and 9 map to the same percentage.
            setPercentage(convertToPercentageLte(Math.abs(lteSignalStrength)));
        } else {
            setPercentage(0);
        }
    }

    /**
     * Magnitudes 12..63 give 100, and 1..11 scale against 12 in integer arithmetic, so 9 gives 75;
     * 0 and anything above 63 give 0, which getPercentage reports as absent.
     */
    private int convertToPercentageLte(int lteSignalStrength) {
        int signal = 0;
        if(isInAdmisibleLteRange(lteSignalStrength)) {
            if(isInMaxLteRange(lteSignalStrength))
                signal = HUNDRED_PERCENT;
            else
                signal = lteSignalStrength * HUNDRED_PERCENT / MAX_SIGNAL_LTE_LOW;
        }

        return signal;
    }

    private boolean isInAdmisibleLteRange(int lteSignalStrength) {
        return lteSignalStrength >= MIN_SIGNAL_LTE && lteSignalStrength <= MAX_SIGNAL_LTE_HIGN;
    }

    private boolean isInMaxLteRange(int lteSignalStrength) {
        return lteSignalStrength >= MAX_SIGNAL_LTE_LOW && lteSignalStrength <= MAX_SIGNAL_LTE_HIGN;
    }


}
