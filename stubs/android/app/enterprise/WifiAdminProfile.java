package android.app.enterprise;

/** Stand-in for the maker's Wi-Fi profile record (android.app.enterprise.WifiAdminProfile). */
public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String wepKey1;
    public int wepKeyId;
    public String password;
    public String userIdentity;
    public String anonymousIdentity;
    public String phase2;
    public String caCertificate;
    public String clientCertification;
    public String privateKey;
}
