package net.quaritor.mobicontrol.wifi.mapper;

import android.app.enterprise.WifiAdminProfile;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.WifiEapMethod;
import net.quaritor.mobicontrol.wifi.WifiPhase2Auth;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiUtils;

import org.jetbrains.annotations.NotNull;

public class SamsungWifiMapper extends BaseWifiMapper<WifiAdminProfile> {
    private final CertificateMetadataStorage certificateMetadataStorage;
    private final Logger logger;

    @Inject
    public SamsungWifiMapper(@NotNull CertificateMetadataStorage certificateMetadataStorage, @NotNull Logger logger) {
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.logger = logger;
    }

    @Override
    protected void configureNone(WifiSettings wifiSettings, WifiAdminProfile wifiAdminProfile) {
    }

    @Override
    protected void configureWpa(WifiSettings wifiSettings, WifiAdminProfile wifiAdminProfile) {
        wifiAdminProfile.psk = wifiSettings.getPassword();
    }

    @Override
    protected void configureWep(WifiSettings wifiSettings, WifiAdminProfile wifiAdminProfile) {
        wifiAdminProfile.security = getSecurity(wifiSettings);
        if (!TextUtils.isEmpty(wifiSettings.getPassword())) {
            wifiAdminProfile.wepKey1 = WifiUtils.getWepKey(wifiSettings.getPassword());
            wifiAdminProfile.wepKeyId = 1;
        }
    }

    @Override
    protected void configureEap(WifiSettings wifiSettings, WifiAdminProfile wifiAdminProfile) {
        logger.debug("[%s][configureEap] mode=%s, method=%s", getClass().getSimpleName(), wifiSettings.getWifiSecurity(), wifiSettings.getEapMethod());

        if (wifiSettings.getPhase2Auth() == null) {
            // default phase2 auth
            wifiAdminProfile.phase2 = WifiPhase2Auth.MSCHAPV2.name();
            logger.warn("[%s][configureEap] Auth phase2 updated to %s", getClass().getSimpleName(), wifiAdminProfile.phase2);
        } else {
            wifiAdminProfile.phase2 = wifiSettings.getPhase2Auth().name();
        }
        wifiAdminProfile.userIdentity = wifiSettings.getUser();
        wifiAdminProfile.password = wifiSettings.getPassword();

        if (wifiSettings.getAnonymousIdentity() != null) {
            wifiAdminProfile.anonymousIdentity = wifiSettings.getAnonymousIdentity();
        }

        if (wifiSettings.getUserCertificateIssuer() != null && wifiSettings.getUserCertificateSn() != null) {
            wifiAdminProfile.clientCertification = certificateMetadataStorage.findAlias(wifiSettings.getUserCertificateIssuer(),
                    wifiSettings.getUserCertificateSn());
            wifiAdminProfile.privateKey = wifiAdminProfile.clientCertification;
        }

        if (wifiSettings.getCaCertificateIssuer() != null && wifiSettings.getCaCertificateSn() != null) {
            wifiAdminProfile.caCertificate = certificateMetadataStorage.findAlias(wifiSettings.getCaCertificateIssuer(),
                    wifiSettings.getCaCertificateSn());
        }
    }

    @Override
    protected void preConfiguration(WifiSettings wifiSettings, WifiAdminProfile wifiAdminProfile) {
        wifiAdminProfile.ssid = wifiSettings.getSsid();
        wifiAdminProfile.security = getSecurity(wifiSettings);
    }

    @Override
    protected WifiAdminProfile getProfileConfiguration() {
        return new WifiAdminProfile();
    }

    protected String getSecurity(WifiSettings wifiSettings) {
        String security;
        switch (wifiSettings.getWifiSecurity()) {
            case WEP:
                security = "WEP";
                break;
            case WPA:
                security = "PSK";
                break;
            case EAP:
                security = new StringBuilder()
                        .append(wifiSettings.getWifiSecurity().name())
                        .append('-')
                        .append(wifiSettings.getEapMethod() != null
                                ? wifiSettings.getEapMethod().getName()
                                : WifiEapMethod.TLS)
                        .toString();
                break;
            default:
                security = wifiSettings.getWifiSecurity().name();
                logger.warn("[%s][getSecurity] Used default security type '%s'.", getClass().getSimpleName(), security);
                break;
        }
        return security;
    }
}
