/*
 * Tracks the TD-SCDMA signal from android.intent.action.SIG_STR broadcasts and caches the result
 * for the inherited getPercentage. The raw reading is matched to one of four dBm bands. The
 * percentage interpolates within that band, on top of the band's base value.
 */
package net.quaritor.mobicontrol.hardware.signal;

import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

@Subscriber
public class TdscdmaSignalStrength extends BaseSignalStrength {
    private static final String FIELD_IS_GSM = "isGsm";
    private static final String FIELD_TD_SCDMA = "TdScdma";

    /**
     * The bands are contiguous and do not overlap across -102..-25, so HashMap iteration order
     * cannot change which band matches; readings outside them yield 0, which means absent.
     */
    private static final Map<SignalRange, Integer> SIGNAL_RANGE_PERCENTAGES = new HashMap<SignalRange, Integer>();

    static {
        SIGNAL_RANGE_PERCENTAGES.put(new SignalRange(-88, -25), 75);
        SIGNAL_RANGE_PERCENTAGES.put(new SignalRange(-92, -89), 50);
        SIGNAL_RANGE_PERCENTAGES.put(new SignalRange(-97, -93), 25);
        SIGNAL_RANGE_PERCENTAGES.put(new SignalRange(-102, -98), 0);
    }

    private final Logger logger;

    @Inject
    public TdscdmaSignalStrength(Logger logger) {
        this.logger = logger;
    }

    @Subscribe(@To("android.intent.action.SIG_STR"))
    public void onSignalStrengthChange(Message message) throws MessageListenerException {
        Bundle bundle = message.getExtraData();

        boolean isGsm = false;
        String fIsGsm = lookupOriginalBundleKey(bundle, FIELD_IS_GSM);
        if(bundle.containsKey(fIsGsm)) {
            isGsm = bundle.getBoolean(fIsGsm);
        }

        String fTdScdma = lookupOriginalBundleKey(bundle, FIELD_TD_SCDMA);
        // The reading needs the isGsm flag as well as the field; without either, the cached value
        // is cleared to 0.
        if(isGsm && bundle.containsKey(fTdScdma)) {
            int tdScdma = bundle.getInt(fTdScdma);
            logger.debug("[%s][onReceive] tdScdma = %d", getClass().getSimpleName(), tdScdma);
            setPercentage(convertToPercentageTDSCdma(tdScdma));
        } else {
            setPercentage(0);
        }
    }

    private int convertToPercentageTDSCdma(int tdScdma) {
        int percentage = 0;
        Optional<SignalRange> signal = getSignalRange(tdScdma);
        if(signal.isPresent()) {
            SignalRange range = signal.get();
            Integer basePercentage = getBasePercentage(range);
            // Each band spans 25 points: its max gives base + 25 and its min gives the base alone;
            // -50 in the -88..-25 band gives 75 + (int)(25 - 25/63*25) = 75 + 15 = 90.
            float var = (float)25 / (range.getMax() - range.getMin());
            float evaluatedPercentage = Math.abs(tdScdma - range.getMax());
            // The cast truncates, so in the narrow -92..-89 band -90 gives 50 + (int)16.67 = 66,
            // and -102 gives 0, which getPercentage reports as absent.
            percentage = basePercentage + (int)(25 - var * evaluatedPercentage);
        }

        return percentage;
    }

    private Optional<SignalRange> getSignalRange(int tdScdma) {
        SignalRange sr = null;
        for(SignalRange signal : SIGNAL_RANGE_PERCENTAGES.keySet()) {
            if((tdScdma >= signal.getMin()) & (tdScdma <= signal.getMax())) {
                sr = signal;
                break;
            }
        }

        return Optional.fromNullable(sr);
    }

    /**
     * The lookup works by identity because SignalRange keeps Object equality, so only instances
     * taken from the map's own keys find a value.
     */
    private Integer getBasePercentage(SignalRange signal) {
        return SIGNAL_RANGE_PERCENTAGES.get(signal);
    }

    private static class SignalRange {
        private final int min;
        private final int max;

        public SignalRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
