package net.quaritor.mobicontrol.vpn;

/**
 * The common settings of a VPN profile.
 */
public class VpnSettings {
    private final String profileName;
    private final String serverName;
    private final String userName;
    private final String userDomain;
    private final String password;

    public VpnSettings(final String profileName, final String serverName, final String userName,
                       final String userDomain, final String password) {
        this.profileName = profileName;
        this.serverName = serverName;
        this.userName = userName;
        this.userDomain = userDomain;
        this.password = password;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "VpnSettings{profileName='" + profileName + "', serverName='" + serverName + "', userName='" + userName
                + "', userDomain='" + userDomain + "'}";
    }
}
