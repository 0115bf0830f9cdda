package android.app.enterprise;

import java.util.List;

/**
 * Stand-in for the maker's VPN client policy (android.app.enterprise.EnterpriseVpnPolicy): client
 * certificates per VPN client kept in {@link EnterpriseState}.
 */
public class EnterpriseVpnPolicy {
    private final EnterpriseState state;

    EnterpriseVpnPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean installClientCertificate(final String vpnClient, final byte[] data, final String password) {
        final CertificateInfo info = SecurityPolicy.read(data, password, vpnClient);
        return info != null && state.<CertificateInfo>list("vpn.clientCertificates." + vpnClient).add(info);
    }

    public List<CertificateInfo> getClientCertificates(final String vpnClient) {
        return state.list("vpn.clientCertificates." + vpnClient);
    }
}
