package android.app.enterprise;

import java.util.List;

/** Stand-in for the maker's VPN profile record (android.app.enterprise.VpnAdminProfile). */
public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String userName;
    public String userPassword;
    public String vpnType;
    public String IPSecCaCertificate;
    public String IPSecUserCertificate;
    public String IPSecPreSharedKey;
    public String ipsecIdentifier;
    public String L2TPSecret;
    public boolean L2TPSecretEnable;
    public boolean PPTPEncryptionEnable;
    List<String> dnsDomains;
    List<String> dnsServers;
    List<String> forwardRoutes;
}
