/*
 * Uses the generic platform Wi-Fi handling unchanged, except that Wi-Fi is always reported as
 * supported. All constructor arguments go straight to GenericWiFiManager.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

import org.jetbrains.annotations.NotNull;

public class UrovoWiFiManager extends GenericWiFiManager {

    @Inject
    public UrovoWiFiManager(@NotNull final Context context,
                     @NotNull final EventJournal journal,
                     @NotNull final MessageBus messageBus,
                     @NotNull final WifiMapper wifiMapper,
                     @NotNull final Logger logger) {

        super(context, journal, messageBus, wifiMapper, logger);
    }


    /**
     * Returns true for any context, replacing whatever support check GenericWiFiManager performs.
     */
    @Override
    public boolean isWifiSupported(final Context context) {
        return true;
    }
}
