/*
 * Handles the user's answer to the deployment-server trust dialog. Yes stores the server
 * certificate as hex, then asks the service to reconnect silently. No asks the service to
 * unenroll, then signals that settings are required. Both answers send their messages through the
 * message bus.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.util.StringUtils;

public class DsTrustDialogActionListener implements TrustDialogActionListener {
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public DsTrustDialogActionListener(RootCertificateManager rootCertificateManager, MessageBus messageBus,
                                       Logger logger) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        // Storage happens before CONNECT_SILENT is sent. If encoding failed, an empty array is
        // hex-encoded and stored all the same.
        rootCertificateManager.storeDsUserTrustedCert(StringUtils.byteArrayToHex(getEncodedCert(cert)));
        messageBus.sendMessageSilently(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    @Override
    public void onClickNo() {
        // Unenroll is sent before SETTINGS_REQUIRED, both silently.
        messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
        messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
    }

    /**
     * Never throws: an encoding failure is logged and replaced by an empty array.
     */
    private byte[] getEncodedCert(X509Certificate cert) {
        byte[] encoded;
        try {
            encoded = cert.getEncoded();
        } catch (CertificateEncodingException e) {
            logger.error("[TrustDialogManager][getEncodedCert]Error occured", e);
            encoded = new byte[0];
        }
        return encoded;
    }
}
