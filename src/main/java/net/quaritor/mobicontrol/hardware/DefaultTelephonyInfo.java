/*
 * Answers telephony queries from the TelephonyManager obtained once at construction, returning
 * empty, null, false, 0 or NONE when that service is absent. Signal strength is not read on
 * demand: when the post-startup message arrives, receive posts the registration of a listener onto
 * the injected Handler. Each later signal change is converted to a percentage by the injected
 * providers and stored in a volatile field that getSignalStrength returns. The mobile traffic
 * counters come straight from TrafficStats and do not depend on the telephony service.
 */
package net.quaritor.mobicontrol.hardware;

import android.Manifest;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.hardware.signal.SignalStrengthProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.Nullable;

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
@Permission(id = Manifest.permission.READ_PHONE_STATE, target = TelephonyManager.class)
public class DefaultTelephonyInfo implements TelephonyInfo, MessageListener {
    /**
     * Written on the listener's callback thread and read from callers' threads, hence volatile;
     * stays 0 until the first signal callback.
     */
    private volatile int signalStrength;
    private final Set<SignalStrengthProvider> signalStrengthProviders;

    private final Handler handler;
    private final TelephonyManager telephonyManager;
    private final Logger logger;

    @Inject
    public DefaultTelephonyInfo(final Set<SignalStrengthProvider> signalStrengthProviders,
                                final Context context,
                                final Handler handler,
                                final Logger logger) {
        this.signalStrengthProviders = signalStrengthProviders;
        this.handler = handler;
        // May be null on devices without telephony; every use of this field checks for that first.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.logger = logger;
        logger.debug("[DefaultTelephonyInfo] TelephonyManager is %s", (telephonyManager == null) ? "null" : "valid");
    }

    @Override
    public String getPhoneNumber() {
        String line1Number = (telephonyManager == null) ? "" : telephonyManager.getLine1Number();
        logger.debug("[DefaultTelephonyInfo] Phone Number is '%s'", line1Number);
        return line1Number;
    }

    @Override
    public PhoneType getPhoneType() {
        return (telephonyManager == null) ? PhoneType.NONE : PhoneType.fromInteger(telephonyManager.getPhoneType());
    }

    @Override
    public int getSignalStrength() {
        return (telephonyManager == null) ? 0 : signalStrength;
    }

    @Override
    public boolean isInRoaming() {
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    @Override
    public String getCarrier() {
        return (telephonyManager == null) ? "" : telephonyManager.getNetworkOperatorName();
    }

    @Override
    public long trafficStatsGetMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long trafficStatsGetMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    @Nullable
    public String getSubscriberId() {
        return (telephonyManager == null) ? null : telephonyManager.getSubscriberId();
    }


    @Override
    @Nullable
    public String getSimSerialNumber() {
        return (telephonyManager == null) ? null : telephonyManager.getSimSerialNumber();
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // The listener is created and listen is called inside the posted Runnable, so both run on
        // the handler's thread rather than on the thread that delivered the message.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (telephonyManager != null) {
                    telephonyManager.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        });
    }

    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Providers are tried in set order and the first present percentage wins; if none
            // recognises the reading, 0 is stored, so an unrecognised reading clears any earlier
            // value.
            int result = 0;
            for (SignalStrengthProvider signalStrengthProvider : signalStrengthProviders) {
                final Optional<Integer> percentage = signalStrengthProvider.getPercentage(signalStrength);
                if (percentage.isPresent()) {
                    result = percentage.get();
                    break;
                }
            }
            logger.debug("[DefaultTelephonyInfo] Signal strength = %d", result);
            // The qualified name writes the outer instance's field, which this method's parameter
            // of the same name would otherwise hide.
            DefaultTelephonyInfo.this.signalStrength = result;
        }
    }
}
