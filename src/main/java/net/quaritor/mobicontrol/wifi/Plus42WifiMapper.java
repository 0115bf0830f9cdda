/*
 * Fills a WifiConfiguration's enterpriseConfig object from WifiSettings through its setters rather
 * than through raw string fields. The base class calls configureEapInfo and configureCertificates.
 * Certificate aliases come from the inherited getClientCertForEap and getCaCertForEap.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Plus 4.2 (JellyBean_MR1) implementation of {@link WifiMapper}.
 */
public class Plus42WifiMapper extends BasePlusWifiMapper {

    @Inject
    public Plus42WifiMapper(@NotNull final CertificateMetadataStorage certificateMetadataStorage) {
        super(certificateMetadataStorage);
    }

    @Override
    protected void configureEapInfo(final WifiSettings wifi, final WifiConfiguration config) {
        // The EAP and phase-2 methods are passed as native codes from the settings enums, not as
        // names.
        config.enterpriseConfig.setEapMethod(wifi.getEapMethod().getNativeMode());
        config.enterpriseConfig.setPhase2Method(wifi.getPhase2Auth().getNativeCode());

        config.enterpriseConfig.setIdentity(StringUtils.fixNull(wifi.getUser()));
        config.enterpriseConfig.setAnonymousIdentity(StringUtils.fixNull(wifi.getAnonymousIdentity()));

        config.enterpriseConfig.setPassword(StringUtils.fixNull(wifi.getPassword()));
    }

    @Override
    protected void configureCertificates(final WifiSettings wifi, final WifiConfiguration config) {
        // Both aliases are set whether or not an issuer is present, unlike the string-field
        // mapper, which checks the issuers first.
        config.enterpriseConfig.setClientCertificateAlias(StringUtils.fixNull(getClientCertForEap(wifi)));
        config.enterpriseConfig.setCaCertificateAlias(StringUtils.fixNull(getCaCertForEap(wifi)));
    }

}
