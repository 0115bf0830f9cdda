/*
 * Immutable value holding a hotspot's SSID, password and security type, with equality over all
 * three fields and a toString that masks the password.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.text.TextUtils;

/**
 * Definition class for Wi-Fi access point configuration.
 *
 */

public class WifiApConfiguration {
    private final WifiApSecurityType securityType;
    private final String password;
    private final String ssid;

    public WifiApConfiguration(final String ssid,
                               final String password,
                               final WifiApSecurityType securityType) {
        this.securityType = securityType;
        this.password = password;
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Returns false for both a null and an empty SSID; EnterpriseWifiApManager uses this to choose
     * between its enable and disable event messages.
     */
    public boolean hasSsid() {
        return !TextUtils.isEmpty(ssid);
    }

    public String getPassword() {
        return password;
    }

    public WifiApSecurityType getSecurityType() {
        return securityType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("WifiApConfiguration");
        sb.append("{ssid='").append(ssid).append('\'');
        // The real password never appears here; it always prints as "***", so logging the object
        // does not write the password.
        sb.append(", password='").append("***").append('\'');
        sb.append(", securityType=").append(securityType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WifiApConfiguration that = (WifiApConfiguration) o;

        // Each field comparison treats two nulls as equal and a null against a non-null value as
        // different.
        return !(password != null ? !password.equals(that.password) : that.password != null)
                && securityType == that.securityType
                && !(ssid != null ? !ssid.equals(that.ssid) : that.ssid != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using the usual multiplier 31 and counting
        // null as 0, so equal objects get equal hash codes.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (securityType != null ? securityType.hashCode() : 0);
        return result;
    }
}
