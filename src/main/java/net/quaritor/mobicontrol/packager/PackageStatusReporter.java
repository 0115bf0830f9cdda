/*
 * Sends the status of one package descriptor to the DS server as a notify install-status message
 * over the outgoing connection. Each report builds a fresh message for this device's id, holding
 * the descriptor's name, id, DS status, action command and container.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Package status reporter to DS
 */
public class PackageStatusReporter {
    private final HardwareInfo hardwareInfo;
    private final OutgoingConnection outgoingConnection;
    private final Logger logger;

    @Inject
    public PackageStatusReporter(
            @NotNull HardwareInfo hardwareInfo, @NotNull OutgoingConnection outgoingConnection, @NotNull Logger logger) {
        this.hardwareInfo = hardwareInfo;
        this.outgoingConnection = outgoingConnection;
        this.logger = logger;
    }

    /**
     * Synchronized, so concurrent reports are built and sent one at a time.
     */
    public synchronized void reportPackagesStatus(PackageDescriptor descriptor) {
        CommInstallStatusMsg statusMsg = new CommInstallStatusMsg(logger, hardwareInfo.getAndroidDeviceId());
        PackageAction packageAction = descriptor.getAction();
        logger.debug("[pack][PackageStatusReporter][reportPackagesStatus] Installed %s, updating DB", descriptor);
        statusMsg.addPackage(descriptor.getName(), descriptor.getPackageId(), descriptor.getDsStatus(),
                packageAction.getCommand(), descriptor.getContainer()
        );
        logger.debug("[pack][PackageStatusReporter][reportPackagesStatus] Notifying package status to server \n\t Status report: %s",
                statusMsg
        );
        sendStatusMessage(statusMsg);
    }

    /**
     * A send IOException is only logged; the caller sees no failure, and the message is not
     * resent.
     */
    private void sendStatusMessage(CommInstallStatusMsg statusMsg) {
        statusMsg.setNotify();
        try {
            outgoingConnection.sendMessage(statusMsg);
        } catch (IOException e) {
            logger.error("[pack][PackageStatusReporter][sendStatusMessage] Failed to report package installation to DS", e);
        }
    }

}
