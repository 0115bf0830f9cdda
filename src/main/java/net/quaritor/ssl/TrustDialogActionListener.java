package net.quaritor.ssl;

import java.security.cert.X509Certificate;

/**
 * Told what the user answered in a certificate trust dialog.
 */
public interface TrustDialogActionListener {
    void onClickYes(X509Certificate cert);

    void onClickNo();
}
