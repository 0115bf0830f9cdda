/*
 * Acts on the user's acceptance of an app catalog certificate. It stores the certificate's DER
 * encoding as hex through the root certificate manager, then sends the download message on the
 * message bus; declining does nothing.
 */
package net.quaritor.ssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Action listener for App catalog trust dialog to accept user trusted certificate
 */
public class AppCatalogTrustDialogActionListener implements TrustDialogActionListener {
    private static final String APP_CATALOG_DOWNLOAD_APK_MESSAGE = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    public AppCatalogTrustDialogActionListener(final RootCertificateManager rootCertificateManager, final MessageBus messageBus, final Logger logger) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        rootCertificateManager.storeAppCatalogUserTrustedCert(StringUtils.byteArrayToHex(getEncodedCert(cert)));
        messageBus.sendMessageSilently(APP_CATALOG_DOWNLOAD_APK_MESSAGE);
    }

    @Override
    public void onClickNo() {
        //Nothing to do
    }

    private byte[] getEncodedCert(final X509Certificate cert) {
        byte[] encoded;
        try {
            encoded = cert.getEncoded();
        } catch (CertificateEncodingException e) {
            logger.error("[TrustDialogManager][getEncodedCert]Error occured", e);
            // On an encoding failure the error is logged and an empty array is returned instead of
            // an exception, so onClickYes still stores a value and still sends the message.
            encoded = new byte[0];
        }
        return encoded;
    }

}
