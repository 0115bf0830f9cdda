/*
 * Writes the EAP method, phase-2 method, identity, anonymous identity and password into the
 * configuration's enterprise fields. It then points the client certificate, private key and CA
 * certificate fields at keystore entries named by the aliases the base class finds.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class Plus22WifiMapper extends BasePlusWifiMapper {

    @Inject
    public Plus22WifiMapper(@NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(certificateMetadataStorage);
    }


    @Override
    protected void configureEapInfo(WifiSettings wifiSettings, WifiConfiguration configuration) {
        configuration.eap.setValue(StringUtils.fixNull(wifiSettings.getEapMethod().getName()));
        configuration.phase2.setValue(StringUtils.fixNull(wifiSettings.getPhase2Auth().getName()));
        configuration.identity.setValue(StringUtils.fixNull(wifiSettings.getUser()));
        configuration.anonymous_identity.setValue(StringUtils.fixNull(wifiSettings.getAnonymousIdentity()));
        configuration.password.setValue(StringUtils.fixNull(wifiSettings.getPassword()));
    }

    @Override
    protected void configureCertificates(WifiSettings wifiSettings, WifiConfiguration configuration) {
        if (!TextUtils.isEmpty(wifiSettings.getUserCertificateIssuer())) {
            configuration.client_cert.setValue(KEYSTORE_URI + USRCERT_PREFIX + StringUtils.fixNull(getClientCertForEap(wifiSettings)));
            configuration.private_key.setValue(KEYSTORE_URI + USRPKEY_PREFIX + StringUtils.fixNull(getClientCertForEap(wifiSettings)));
        }

        if (!TextUtils.isEmpty(wifiSettings.getCaCertificateIssuer())) {
            // The CA field is set only when a CA issuer is given; otherwise it keeps whatever
            // value it already had.
            configuration.ca_cert.setValue(KEYSTORE_URI + CACERT_PREFIX + StringUtils.fixNull(getCaCertForEap(wifiSettings)));
        }
    }
}
