/*
 * Value key made of a client name and a protocol type, used to look up the VPN settings manager
 * for a profile in a map. equals and hashCode cover both fields, so two matchers built separately
 * for the same pair find the same map entry.
 */
package net.quaritor.mobicontrol.vpn;

import org.jetbrains.annotations.NotNull;

public class VpnProfileMatcher {

    private final String client;
    private final String protocol;

    VpnProfileMatcher(@NotNull String client, @NotNull String protocol) {
        this.client = client;
        this.protocol = protocol;
    }

    public static VpnProfileMatcher forClientAndProtocol(@NotNull String client, @NotNull String protocol) {
        return new VpnProfileMatcher(client, protocol);
    }

    public static VpnProfileMatcher fromProfile(VpnProfile profile) {
        // The key for a stored profile comes from its client settings and the type of its protocol
        // settings.
        return new VpnProfileMatcher(profile.getClient(), profile.getProtocolType());
    }

    //CHECKSTYLE:OFF
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VpnProfileMatcher that = (VpnProfileMatcher) o;

        if (!client.equals(that.client))
            return false;
        if (!protocol.equals(that.protocol))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = client.hashCode();
        result = 31 * result + protocol.hashCode();
        return result;
    }
    //CHECKSTYLE:ON

}
