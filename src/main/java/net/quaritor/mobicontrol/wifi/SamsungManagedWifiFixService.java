package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * This service listens for broadcasts that indicate that Wi-Fi policies could have been reset.
 * When such broadcast is received, Wi-Fi policies are re-applied.
 * This service listens for the following broadcasts:
 * - Knox license ready - it indicates that Knox was activated.
 * - device admin enabled - an event that indicates that the Agent is a device admin again.
 * - Agent upgraded - Agent was just upgraded.
 */
@Subscribe({
        @To(value = "net.quaritor.mobicontrol.samsung.license.READY"),
        @To(value = "net.quaritor.mobicontrol.admin.onEnabled"),
        @To(value = "net.quaritor.mobicontrol.AGENT_UPGRADED")
    })
public class SamsungManagedWifiFixService implements MessageListener {

    private final WiFiProcessor wifiProcessor;
    private final DeviceAdministrationManager administrationManager;
    private final Logger logger;

    @Inject
    public SamsungManagedWifiFixService(final WiFiProcessor wifiProcessor, final DeviceAdministrationManager administrationManager, final Logger logger) {
        this.wifiProcessor = wifiProcessor;
        this.administrationManager = administrationManager;
        this.logger = logger;
    }


    // All three destinations are handled the same way. Without an active device admin, nothing is
    // reapplied and no retry is scheduled here, so the next matching broadcast is the next chance.
    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (administrationManager.isAdminActive()) {
            logger.debug("[SamsungManagedWifiFixService][receive][%s] Re-applying Wi-Fi policies", message.getDestination());
            reapplyWifi();
        } else {
            logger.warn("[SamsungManagedWifiFixService][receive] No device admin active, cannot reapply Wi-Fi settings");
        }
    }

    // A FeatureProcessorException is logged and swallowed, so receive never rethrows it. Other
    // runtime exceptions still propagate.
    private void reapplyWifi() {
        try {
            wifiProcessor.reApply();
        } catch (final FeatureProcessorException e) {
            logger.warn("[SamsungManagedWifiFixService][reapplyWifi] Failed to reapply WiFi settings", e);
        }
    }
}
