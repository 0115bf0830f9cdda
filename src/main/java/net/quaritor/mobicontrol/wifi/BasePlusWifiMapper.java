/*
 * Extends the generic mapper with enterprise (EAP) settings. configureEap fills the key
 * management, cipher and protocol bit sets, then hands the EAP identity fields and the
 * certificates to the subclass hooks in that order. The two lookup helpers turn the issuer and
 * serial number from the settings into a stored certificate alias through the injected metadata
 * storage. They give an empty string when nothing matches.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public abstract class BasePlusWifiMapper extends GenericWifiMapper {
    static final String CACERT_PREFIX = "CACERT_";
    static final String USRCERT_PREFIX = "USRCERT_";
    static final String USRPKEY_PREFIX = "USRPKEY_";
    static final String KEYSTORE_URI = "keystore://";

    private final CertificateMetadataStorage certificateMetadataStorage;

    @Inject
    public BasePlusWifiMapper(@NotNull CertificateMetadataStorage certificateMetadataStorage) {
        this.certificateMetadataStorage = certificateMetadataStorage;
    }

    protected abstract void configureEapInfo(WifiSettings wifiSettings, WifiConfiguration configuration);
    protected abstract void configureCertificates(WifiSettings wifiSettings, WifiConfiguration configuration);

    @Override
    protected void configureEap(WifiSettings wifiSettings, WifiConfiguration configuration) {
        // With WPA_EAP set and neither NONE nor WPA_PSK,
        // BaseWifiConfigurationHelper.getWifiSecurity reads this configuration back as EAP.
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // The hooks run after the shared bit sets are filled, with configureEapInfo before
        // configureCertificates.
        configureEapInfo(wifiSettings, configuration);
        configureCertificates(wifiSettings, configuration);
    }

    /**
     * The storage is queried only when an issuer is given; an empty issuer or no stored match
     * gives "" rather than null.
     */
    protected String getCaCertForEap(WifiSettings wifiSettings) {
        CertificateMetadata certificate = null;
        if (!TextUtils.isEmpty(wifiSettings.getCaCertificateIssuer())) {
            certificate = certificateMetadataStorage.findCertificate(
                    wifiSettings.getCaCertificateIssuer(),
                    wifiSettings.getCaCertificateSn());
        }
        return certificate == null ? "" : certificate.getAlias();
    }

    /**
     * Same lookup as getCaCertForEap, but with the user certificate issuer and serial number.
     */
    protected String getClientCertForEap(WifiSettings wifiSettings) {
        CertificateMetadata certificate = null;
        if (!TextUtils.isEmpty(wifiSettings.getUserCertificateIssuer())) {
            certificate = certificateMetadataStorage.findCertificate(
                    wifiSettings.getUserCertificateIssuer(),
                    wifiSettings.getUserCertificateSn());
        }
        return certificate == null ? "" : certificate.getAlias();
    }

}
