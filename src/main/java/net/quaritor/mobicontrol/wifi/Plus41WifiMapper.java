/*
 * Fills the enterprise (EAP) fields of a platform WifiConfiguration from WifiSettings by calling
 * setValue on the configuration's per-field objects such as eap, phase2, identity and key_id. The
 * base class drives the mapping and calls the two overrides. Certificate aliases come from the
 * inherited getClientCertForEap and getCaCertForEap.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Plus 4.1 (JellyBean) implementation of {@link WifiMapper}.
 */
public class Plus41WifiMapper extends BasePlusWifiMapper {

    @Inject
    public Plus41WifiMapper(@NotNull final CertificateMetadataStorage certificateMetadataStorage) {
        super(certificateMetadataStorage);
    }

    @Override
    protected void configureEapInfo(final WifiSettings wifi, final WifiConfiguration config) {
        // The EAP method and phase-2 enums are stored by name, and every value passes through
        // StringUtils.fixNull first.
        config.eap.setValue(StringUtils.fixNull(wifi.getEapMethod().getName()));
        config.phase2.setValue(StringUtils.fixNull(wifi.getPhase2Auth().getName()));

        config.identity.setValue(StringUtils.fixNull(wifi.getUser()));
        config.anonymous_identity.setValue(StringUtils.fixNull(wifi.getAnonymousIdentity()));

        config.password.setValue(StringUtils.fixNull(wifi.getPassword()));
    }

    @Override
    protected void configureCertificates(final WifiSettings wifi, final WifiConfiguration config) {
        if (!TextUtils.isEmpty(wifi.getUserCertificateIssuer())) {
            config.engine.setValue("1");
            config.engine_id.setValue("keystore");
            config.key_id.setValue("USRPKEY_" + StringUtils.fixNull(getClientCertForEap(wifi)));

            config.client_cert.setValue("keystore://USRCERT_" + StringUtils.fixNull(getClientCertForEap(wifi)));
        }

        // The CA certificate is set only when a CA issuer is present; otherwise ca_cert is left as
        // it was.
        if (!TextUtils.isEmpty(wifi.getCaCertificateIssuer())) {
            config.ca_cert.setValue("keystore://CACERT_" + StringUtils.fixNull(getCaCertForEap(wifi)));
        }
    }
}
