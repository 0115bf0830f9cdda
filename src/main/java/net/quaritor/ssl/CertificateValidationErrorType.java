/*
 * Pairs each kind of certificate validation failure with an Android string resource ID, so callers
 * can look up a user-facing message for a failure through getStringResourceId.
 */
package net.quaritor.ssl;

import net.quaritor.mobicontrol.common.R;

enum CertificateValidationErrorType {
    GENERAL_CERT_ERROR(R.string.ssl_cant_verify_identity),
    CERT_TIME_IS_NOT_VALID(R.string.ssl_cert_valid_from_date_in_future),
    CERT_EXPIRED(R.string.ssl_cert_expired);

    private final int stringResourceId;

    private CertificateValidationErrorType(int stringResourceId) {

        this.stringResourceId = stringResourceId;
    }

    int getStringResourceId() {
        return stringResourceId;
    }
}
