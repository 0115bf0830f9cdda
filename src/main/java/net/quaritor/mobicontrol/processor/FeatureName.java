/*
 * Holds the string keys that identify features. These same strings appear in
 * FeatureProcessorException as the feature name and are looked up in UnsupportedFeatureManager to
 * pick a display message. Matching there is exact and case-sensitive, so the mixed casing of the
 * values must stay as written.
 */
package net.quaritor.mobicontrol.processor;

/**
 * The feature name of various names used in the application configuration.
 *
 */
public final class FeatureName {
    /**
     * Forty-five constants follow; all but LOCK_SCREEN_OVERLAY have an entry in
     * UnsupportedFeatureManager's resource mapping.
     */
    public static final String ANTIVIRUS_PROTECTION = "AntivirusProtection";
    public static final String APN = "apn";
    public static final String APP_CONTROL = "appcontrol";
    public static final String AUDIT_LOG = "auditlog";
    public static final String AUTHENTICATION = "auth";
    public static final String BROWSER = "Browser";
    public static final String CALL_POLICY = "callpolicy";
    public static final String CALL_RESTRICTION = "CallRestriction";
    public static final String CONTAINER_PASSWORD = "ContainerPassword";
    public static final String DEFINITION = "definition";
    public static final String DEVICE_FEATURE = "DeviceFeature";
    public static final String EAS = "eas";
    public static final String ENCRYPTION = "Encryption";
    public static final String ENCRYPTION_EXTERNAL = "EncryptionExternal";
    public static final String ENCRYPTION_INTERNAL = "EncryptionInternal";
    public static final String EXCHANGE_EMAIL = "ExchangeEmail";
    public static final String FIREWALL = "Firewall";
    public static final String GEOFENCE = "geofence";
    public static final String IMAP_POP = "ImapPop3";
    public static final String KNOX_CERT_POLICY = "KnoxCertPolicy";
    public static final String KNOX_CERT_REVOCATION = "KnoxCertRevocation";
    public static final String KNOX_INTEGRITY_SERVICE = "knox_integrity_service";
    public static final String KNOX_PASSWORD = "KnoxPassword";
    public static final String KNOX_SSO = "KnoxSSO";
    public static final String KNOX_VPN_LINK = "KnoxVpnLink";
    public static final String LOCKDOWN = "lockdown";
    /**
     * Has no resource entry, so an unsupported-feature report for it carries the raw text
     * "LockscreenOverlay" instead of a resource string.
     */
    public static final String LOCK_SCREEN_OVERLAY = "LockscreenOverlay";
    public static final String LOCK_SCREEN_STRING = "LockscreenString";
    public static final String MDM_LOG = "MdmLog";
    public static final String NITRODESK_EMAIL = "NitrodeskExchange";
    public static final String PHONE_LIMITS = "PhoneLimits";
    public static final String SCAN = "scan";
    public static final String SE_ANDROID = "SEAndroid";
    public static final String START_CONNECTION_DETECT = "startconnectiondetect";
    /**
     * A changed value also changes which resource string an unsupported-feature report resolves,
     * because lookups use the string itself.
     */
    public static final String TC = "TC";
    public static final String TIMESYNC = "timesync";
    public static final String VPN = "vpn";
    public static final String VPN_LINK = "VpnLink";
    public static final String WEB_BOOKMARK = "WebBookmark";
    public static final String WEB_CLIPS = "Webclips";
    public static final String WEB_FILTER = "WebFilter";
    public static final String WIFI_ACL = "WifiAccessRule";
    public static final String WIFI_AP = "WifiAp";
    public static final String WIPE = "wipe";
    public static final String WIPE_EAS = "wipeeas";

    /**
     * Private so the class serves only as a holder of constants and is never instantiated.
     */
    private FeatureName() {
    }
}
