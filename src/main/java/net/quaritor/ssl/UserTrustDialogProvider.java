/*
 * Builds, but does not show, a dialog that asks the user whether to trust a server certificate,
 * and reports the answer to the listener given at construction. Yes hands the certificate to the
 * listener and No signals refusal, each then dismissing the dialog. The third button opens a
 * second dialog with a text summary of the certificate from getCertDetailsString, and leaves the
 * trust dialog open behind it. Each get() call inflates and wires a new dialog, so the caller must
 * show the one returned.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Provider;

import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.util.StringUtils;

public class UserTrustDialogProvider implements Provider<SafeDialog> {
    /**
     * FOUR_PARTS and TREE_PARTS form the 3/4 ratio of the screen width that getDialogMinimumWidth
     * applies.
     */
    private static final int FOUR_PARTS = 4;
    private static final int TREE_PARTS = 3;
    private final TrustDialogActionListener action;
    private final X509Certificate cert;
    private final String hostName;
    private final Activity activity;
    private final CertificateValidationErrorType certificateValidationErrorType;
    private final Logger logger;

    public UserTrustDialogProvider(TrustDialogActionListener action, X509Certificate cert, String hostName, Activity activity,
                                   CertificateValidationErrorType certificateValidationErrorType, Logger logger) {
        this.action = action;
        this.cert = cert;
        this.hostName = hostName;
        this.activity = activity;
        this.certificateValidationErrorType = certificateValidationErrorType;
        this.logger = logger;
	 }

    @Override
    public SafeDialog get() {
        SafeDialog.Builder safeBuilder = new SafeDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        safeBuilder.setTitle(activity.getString(R.string.security_certificate));
        View dialogView = View.inflate(activity, R.layout.user_trust_dialog, null);
        // Keeps the custom view at least three quarters of the current display width in pixels
        // wide.
        dialogView.setMinimumWidth(getDialogMinimumWidth(activity.getResources()
                .getDisplayMetrics().widthPixels));
        safeBuilder.setView(dialogView);
        // The dialog is created before the buttons are wired so that each click listener can
        // capture it and dismiss it; the listeners go on views inside dialogView, which the dialog
        // already holds.
        final SafeDialog safeDialog = safeBuilder.create();
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        // The error type selects the message resource, and the host name fills its format
        // argument.
        message.setText(activity.getString(certificateValidationErrorType.getStringResourceId(), hostName));
        dialogView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.debug("[TrustDialogManager][doShowUserTrustPromtp] clicked yes, storing cert");
                action.onClickYes(cert);
                safeDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.debug("[TrustDialogManager][doShowUserTrustPromtp] clicked no");                
                action.onClickNo();
                safeDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_show_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.debug("[TrustDialogManager] clicked show certificate, showing cert details");                
                // This listener does not dismiss the trust dialog, so the user returns to it after
                // closing the details.
                onClickShowCertificate();
            }
        });
        return safeDialog;
    }

    /**
     * Multiplies before dividing so integer division keeps the ratio: a width of 1080 gives 1080 *
     * 3 = 3240, then 3240 / 4 = 810, while 3 / 4 alone would be 0.
     */
    private static int getDialogMinimumWidth(int widthPixels) {
        return widthPixels * TREE_PARTS / FOUR_PARTS;
    }

    private void appendCommonNameAndOrgAndOrgUnit(StringBuilder stringBuilder, Principal subjectDN) {
        commonName(stringBuilder, subjectDN);
        organizationAndUnit(stringBuilder, subjectDN);
    }

    private void serialNumber(X509Certificate cert, StringBuilder stringBuilder) {
        stringBuilder.append(activity.getString(R.string.serial_number));
        // The serial is printed as lowercase hexadecimal without leading zeros, so a serial of 255
        // shows as "ff".
        stringBuilder.append(cert.getSerialNumber().toString(16)).append("\n\n");
    }

    private void organizationAndUnit(StringBuilder stringBuilder, Principal subjectDN) {
        stringBuilder.append(activity.getString(R.string.organization)).append(
                CertificateHelper.getValue(subjectDN.toString(), "O")).append("\n\n");
        stringBuilder.append(activity.getString(R.string.organization_unit)).append(
                CertificateHelper.getValue(subjectDN.toString(), "OU")).append("\n\n");
    }

    private void commonName(StringBuilder stringBuilder, Principal subjectDN) {
        stringBuilder.append(activity.getString(R.string.common_name));
        stringBuilder.append(CertificateHelper.getCommonName(subjectDN.toString())).append("\n\n");
    }

    @VisibleForTesting
    String getCertDetailsString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(activity.getString(R.string.issued_to));
        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getSubjectDN());
        serialNumber(cert, stringBuilder);
        stringBuilder.append(activity.getString(R.string.issued_by));
        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getIssuerDN());
        stringBuilder.append(activity.getString(R.string.validity));
        stringBuilder.append(activity.getString(R.string.issued_on));
        stringBuilder.append(cert.getNotBefore()).append("\n");
        stringBuilder.append(activity.getString(R.string.expires_on));
        stringBuilder.append(cert.getNotAfter()).append("\n\n");
        stringBuilder.append(activity.getString(R.string.fingerprints)).append("\n\n");

        try {
            // The label is appended before the digest is computed, so if the algorithm is
            // unavailable the text ends with the label and no value.
            stringBuilder.append(activity.getString(R.string.sha_fingerpring));
            // If encoding fails, getEncodedCert passes on an empty array rather than throwing, so
            // this step still runs.
            final byte[] certificateDigest = CertificateHelper.getCertificateDigest(getEncodedCert(cert));
            stringBuilder.append(StringUtils.byteArrayToHex(certificateDigest));
        } catch (NoSuchAlgorithmException e) {
            logger.error("Error getting SHA-1 Fingerprint for Cert: " + cert.toString());
        }
        return stringBuilder.toString();
    }

    private void onClickShowCertificate() {
        SafeDialog.Builder safeBuilder = new SafeDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        safeBuilder.setTitle(activity.getString(R.string.security_certificate));
        safeBuilder.setMessage(getCertDetailsString());
        safeBuilder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                logger.debug("[TrustDialogManager][onclickShowCert] clicked yes, storing cert");
                // OK only closes this details dialog and reports nothing to the listener.
                dialogInterface.dismiss();
            }
        });
        SafeDialog alertDialog = safeBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the certificate's DER encoding, or an empty array after logging the error if
     * encoding fails.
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
