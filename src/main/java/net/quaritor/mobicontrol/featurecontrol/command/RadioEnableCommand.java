/*
 * Script command that switches one radio on or off: the first argument picks "wifi", "bt" or
 * "phone" (case-insensitive), and the second enables it only when it is exactly "1". Wifi and
 * phone are set on the calling thread, and their result follows the boolean the platform call
 * returns. Bluetooth is posted to the injected Handler and reports ok at once. Any later Bluetooth
 * failure reaches the MessageBus as a FEATURE_NOT_SUPPORTED message instead of the result. Fewer
 * than two arguments, or an unknown radio name, yield failed.
 */
package net.quaritor.mobicontrol.featurecontrol.command;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Device control command to enable/disable radio for the device.
 *
 */
public class RadioEnableCommand implements ScriptCommand {
    public static final String NAME = "setradioenable";
    private static final String ENABLE = "1";
    private static final String RADIO_BLUETOOTH = "bt";
    private static final String RADIO_WIFI = "wifi";
    private static final String RADIO_MOBILE = "phone";
    private final Logger logger;
    private final Context context;
    private final Handler handler;
    private final MessageBus messageBus;

    @Inject
    public RadioEnableCommand(@NotNull final Context context, @NotNull final Handler handler, @NotNull final MessageBus messageBus, @NotNull final Logger logger) {
        super();
        this.context = context;
        this.handler = handler;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // Both the radio name and the state are required. For example, ["wifi"] alone fails here
        // before any system service is looked up.
        if (arguments.length < 2) {
            logger.error("[%s][execute] Not enough parameters specified", NAME);
            result = CommandResult.failed();
        } else {
            // Any value other than "1", such as "0", "true" or "on", means disable rather than an
            // error.
            final boolean enable = ENABLE.equals(arguments[1]);
            if (RADIO_WIFI.equalsIgnoreCase(arguments[0])) {
                result = setWifiRadioEnabled(enable);
            } else if (RADIO_BLUETOOTH.equalsIgnoreCase(arguments[0])) {

                result = setBluetoothRadioEnabled(enable);

            } else if (RADIO_MOBILE.equalsIgnoreCase(arguments[0])) {
                result = setMobileRadioEnabled(enable);
            } else {
                // An unrecognised name such as "nfc" fails without logging anything.
                result = CommandResult.failed();
            }
        }
        return result;
    }

    /**
     * The returned ok only means the work was queued. The caller never sees a Bluetooth failure in
     * the CommandResult.
     */
    private CommandResult setBluetoothRadioEnabled(final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is looked up when the Runnable runs on the handler's thread, not
                // when execute is called. A null default adapter is treated as Bluetooth not being
                // available.
                final Optional<BluetoothAdapter> op = Optional.fromNullable(BluetoothAdapter.getDefaultAdapter());
                try {
                    logger.debug("[%s] bluetooth, enable =%s", NAME, enable);
                    if (op.isPresent()) {
                        if (enable) {
                            op.get().enable();
                        } else {
                            op.get().disable();
                        }
                    } else {
                        sendMessageToDsBluetoothFailedToSet();
                    }
                } catch (SecurityException e) {
                    // A SecurityException from enable or disable is reported to the DS the same
                    // way as a missing adapter, with an extra error log carrying the exception.
                    sendMessageToDsBluetoothFailedToSet();
                    logger.error("[%s][setBluetoothRadioEnabled] Registered error in handling enable/disable, err=%s", getClass(), e);
                }
            }
        });
        return CommandResult.ok();
    }

    private CommandResult setWifiRadioEnabled(final boolean enable) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Starts as failed, so a caught SecurityException leaves the result failed.
        CommandResult result = CommandResult.failed();
        try {
            logger.debug("[%s] wifi, enable =%s", NAME, enable);
            // A null WifiManager and a false return from setWifiEnabled both produce failed.
            if (wifiManager != null && wifiManager.setWifiEnabled(enable)) {
                result = CommandResult.ok();
            } else {
                result = CommandResult.failed();
            }
        } catch (SecurityException e) {
            logger.debug("[%s][setWifiRadioEnabled] Registered error in handling enable/disable, err=%s", getClass(), e);
        }

        return result;
    }

    private CommandResult setMobileRadioEnabled(final boolean enable) {

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        logger.debug("[%s] phone, enable =%s", NAME, enable);
        // Unlike the wifi path, no exception is caught here, so anything setRadio throws
        // propagates out of execute.
        return (telephonyManager != null && telephonyManager.setRadio(enable)) ? CommandResult.ok()
                : CommandResult.failed();
    }


    private void sendMessageToDsBluetoothFailedToSet() {
        // Tells the DS, through the message bus, that the device-control Bluetooth feature is not
        // supported. Both the missing-adapter and SecurityException cases use this.
        messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.device_control_bluetooth), McEvent.FEATURE_NOT_SUPPORTED));
        logger.error("[%s][setBluetoothRadioEnabled] Registered error in handling enable/disable", getClass());
    }

}
