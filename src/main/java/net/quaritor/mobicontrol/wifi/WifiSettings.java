/*
 * Holds one Wi-Fi network's settings (SSID, security mode, EAP method, phase-2 authentication,
 * user, password, configuration version id, anonymous identity, and the issuer and serial number
 * of the user and CA certificates) and carries them across Android process boundaries as a
 * Parcelable. The nested builder is how instances are made here: build() checks that an EAP mode
 * has an EAP method, then copies each value in through private setters. readFromParcel also goes
 * through that builder. It must read fields in the same order that writeToParcel writes them, and
 * each of the five optional strings is preceded by a 0/1 presence flag. Equality and hashing cover
 * all twelve fields, and toString hides the password.
 */
package net.quaritor.mobicontrol.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

public final class WifiSettings implements Parcelable
{
    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; createFromParcel
     * hands the parcel to readFromParcel, so all parsing lives in one method.
     */
    public static final Parcelable.Creator<WifiSettings> CREATOR = new Parcelable.Creator<WifiSettings>()
    {
        @Override
        public WifiSettings createFromParcel(final Parcel in)
        {
            return readFromParcel(in);
        }

        @Override
        public WifiSettings[] newArray(final int size)
        {
            return new WifiSettings[size];
        }
    };

    private String ssid;
    private WiFiSecurity wiFiSecurity;
    /**
     * The NONE default does not survive build(), which overwrites it with the builder's value;
     * that value is null when the builder's setEapMethod was never called.
     */
    private WifiEapMethod eapMethod = WifiEapMethod.NONE;
    private WifiPhase2Auth phase2Auth;
    private String user;
    private String password;
    
    // Could be null
    private String configurationVersionId;
    /**
     * Null when never set; after a parcel round trip a null value comes back as the empty string,
     * because the reader substitutes "" when the presence flag is 0.
     */
    private String anonymousIdentity;

    /**
     * Issuer and serial number of the client certificate; each is parcelled with its own presence
     * flag, so either one may be null while the other is set.
     */
    private String userCertificateIssuer;
    private String userCertificateSn;

    /**
     * Issuer and serial number of the CA certificate, parcelled the same way as the user
     * certificate pair.
     */
    private String caCertificateIssuer;
    private String caCertificateSn;

    /**
     * A Parcel has no field names, so values are read in exactly the order writeToParcel wrote
     * them; adding or moving a read without the matching write shifts every later value. Values
     * pass through the builder, so build()'s EAP check also applies to parcelled data.
     */
    private static WifiSettings readFromParcel(final Parcel parcel)
    {
        WifiSettingsBuilder builder = new WifiSettingsBuilder();
        builder
                .setSsid(parcel.readString())
                .setMode(WiFiSecurity.byMode(parcel.readInt()))
                .setEapMethod(WifiEapMethod.fromMode(parcel.readInt()));

        // The phase-2 code is read into a variable first so that a written 999 can be replaced by
        // NONE's code before byCode runs.
        int code = parcel.readInt();
        if (code == 999) {
            code = WifiPhase2Auth.NONE.getCode();
        }

        // setPhase2Auth rejects null, so byCode must give a value for every code that reaches it.
        builder
                .setPhase2Auth(WifiPhase2Auth.byCode(code))
                .setUser(parcel.readString())
                .setPassword(parcel.readString())
                .setConfigurationVersionId(parcel.readString());

        // Anonymous identity
        boolean hasAnonymousIdentity = parcel.readInt() == 1;
        // When the flag is not 1 the writer wrote no string, so nothing is read and the identity
        // becomes "" rather than null.
        String anonymousIdentity = hasAnonymousIdentity ? parcel.readString() : "";
        builder.setAnonymousIdentity(anonymousIdentity);
        
        
        // User certificate
        boolean hasUserCert = parcel.readInt() == 1;
        // Each optional string is read only when its flag is 1; the writer puts the string right
        // after a flag of 1. Reading a string after a flag of 0 would consume the next field's
        // data.
        if (hasUserCert)
        {
            builder.setUserCertificateIssuer(parcel.readString());
        } else
        {
            builder.setUserCertificateIssuer(null);
        }
        
        boolean hasUserSn = parcel.readInt() == 1;
        if (hasUserSn)
        {
            builder.setUserCertificateSn(parcel.readString());
        } else
        {
            builder.setUserCertificateSn(null);
        }

        // CA certificate
        boolean hasCaCert = parcel.readInt() == 1;
        if (hasCaCert)
        {
            builder.setCaCertificateIssuer(parcel.readString());
        } else
        {
            builder.setCaCertificateIssuer(null);
        }
        
        boolean hasCaCertSn = parcel.readInt() == 1;
        if (hasCaCertSn)
        {
            builder.setCaCertificateSn(parcel.readString());
        } else
        {
            builder.setCaCertificateSn(null);
        }

        // Throws through Assert.state when the parcelled security mode is EAP and the EAP method
        // read back is NONE.
        return builder.build();
    }


    public String getSsid()
    {
        return ssid;
    }

    private void setSsid(final String ssid)
    {
        this.ssid = ssid;
    }

    public String getConfigurationVersionId()
    {
        return configurationVersionId;
    }

    /**
     * This is the only public setter, so configurationVersionId is the one field that can change
     * after build().
     */
    public void setConfigurationVersionId(final String configurationVersionId)
    {
        this.configurationVersionId = configurationVersionId;
    }

    public WiFiSecurity getWifiSecurity()
    {
        return wiFiSecurity;
    }

    public String getUser()
    {
        return user;
    }

    private void setUser(final String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    private void setPassword(final String password)
    {
        this.password = password;
    }

    public String getCaCertificateIssuer()
    {
        return caCertificateIssuer;
    }

    private void setCaCertificateIssuer(final String caCertificateIssuer)
    {
        this.caCertificateIssuer = caCertificateIssuer;
    }

    public String getCaCertificateSn()
    {
        return caCertificateSn;
    }

    private void setCaCertificateSn(final String caCertificateSn)
    {
        this.caCertificateSn = caCertificateSn;
    }

    /**
     * Compares all twelve fields. Enum fields are compared by identity and strings with null-safe
     * equals, where two nulls count as equal.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final WifiSettings that = (WifiSettings) o;

        return (configurationVersionId != null ? configurationVersionId.equals(that.configurationVersionId)
                : that.configurationVersionId == null) && eapMethod == that.eapMethod
                && wiFiSecurity == that.wiFiSecurity
                && (password != null ? password.equals(that.password) : that.password == null)
                && phase2Auth == that.phase2Auth
                && (ssid != null ? ssid.equals(that.ssid) : that.ssid == null)
                && (user != null ? user.equals(that.user) : that.user == null)
                && (anonymousIdentity != null ? anonymousIdentity.equals(that.anonymousIdentity) : that.anonymousIdentity == null)

                && (userCertificateIssuer != null ? userCertificateIssuer.equals(that.userCertificateIssuer) : that.userCertificateIssuer == null)
                && (userCertificateSn != null ? userCertificateSn.equals(that.userCertificateSn) : that.userCertificateSn == null)

                && (caCertificateIssuer != null ? caCertificateIssuer.equals(that.caCertificateIssuer) : that.caCertificateIssuer == null) 
                &&(caCertificateSn != null ? caCertificateSn.equals(that.caCertificateSn) : that.caCertificateSn == null);
    }

    /**
     * Folds the same twelve fields as equals using the multiply-by-31 scheme, with null counting
     * as 0, so equal instances get equal hashes; a new field must be added to both methods.
     */
    @Override
    public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (wiFiSecurity != null ? wiFiSecurity.hashCode() : 0);
        result = 31 * result + (eapMethod != null ? eapMethod.hashCode() : 0);
        result = 31 * result + (phase2Auth != null ? phase2Auth.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (configurationVersionId != null ? configurationVersionId.hashCode() : 0);
        result = 31 * result + (anonymousIdentity != null ? anonymousIdentity.hashCode() : 0);
        
        result = 31 * result + (userCertificateIssuer != null ? userCertificateIssuer.hashCode() : 0);
        result = 31 * result + (userCertificateSn != null ? userCertificateSn.hashCode() : 0);
        
        result = 31 * result + (caCertificateIssuer != null ? caCertificateIssuer.hashCode() : 0);
        result = 31 * result + (caCertificateSn != null ? caCertificateSn.hashCode() : 0);
        return result;
    }

    /**
     * Prints every field except the password, which is replaced by a fixed ****; certificate
     * issuer and serial number appear as bracketed pairs.
     */
    @Override
    public String toString()
    {
        return "WifiSettings{" + "ssid='" + ssid + '\'' + ", wiFiSecurity=" + wiFiSecurity + ", eapMethod=" + eapMethod
                + ", phase2Auth=" + phase2Auth + ", user='" + user + '\'' + ", password='****'" + ", configurationVersionId='"
                + configurationVersionId + '\'' + ", anonymousIdentity='" + anonymousIdentity + '\''
                + ", user certificate = [" + userCertificateIssuer 
                    + "," + userCertificateSn + "]"
                + ", ca certificate = [" + caCertificateIssuer 
                    + "," + caCertificateSn +"]"
                + "}";
    }

    private void setWiFiSecurity(final WiFiSecurity wiFiSecurity)
    {
        this.wiFiSecurity = wiFiSecurity;
    }

    public WifiPhase2Auth getPhase2Auth()
    {
        return phase2Auth;
    }

    private void setPhase2Auth(final WifiPhase2Auth phase2Auth)
    {
        this.phase2Auth = phase2Auth;
    }

    public WifiEapMethod getEapMethod()
    {
        return eapMethod;
    }

    private void setEapMethod(final WifiEapMethod eapMethod)
    {
        this.eapMethod = eapMethod;
    }
    
    public String getUserCertificateIssuer()
    {
        return userCertificateIssuer;
    }

    private void setUserCertificateIssuer(final String userCertificateIssuer)
    {
        this.userCertificateIssuer = userCertificateIssuer;
    }

    public String getUserCertificateSn()
    {
        return userCertificateSn;
    }

    private void setUserCertificateSn(final String userCertificateSn)
    {
        this.userCertificateSn = userCertificateSn;
    }
    
    public String getAnonymousIdentity()
    {
        return anonymousIdentity;
    }

    private void setAnonymousIdentity(final String anonymousIdentity)
    {
        this.anonymousIdentity = anonymousIdentity;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor needing the
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the ssid, security mode int, EAP mode, phase-2 code, user, password and configuration
     * version id. Then each optional string follows as a 0/1 flag, with the string written only
     * after a 1. readFromParcel depends on this exact order.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags)
    {
        parcel.writeString(ssid);
        // wiFiSecurity is dereferenced without a null check, so it must be set before the object
        // is parcelled.
        parcel.writeInt(wiFiSecurity.getMode());

        // A null EAP method, like a null phase-2 auth below, is written as NONE's value, so the
        // reader always gets an int it can look up.
        if (eapMethod == null)
        {
            parcel.writeInt(WifiEapMethod.NONE.getMode());
        } else
        {
            parcel.writeInt(eapMethod.getMode());
        }

        if (phase2Auth == null)
        {
            parcel.writeInt(WifiPhase2Auth.NONE.getCode());
        } else
        {
            parcel.writeInt(phase2Auth.getCode());
        }

        parcel.writeString(user);
        parcel.writeString(password);
        parcel.writeString(configurationVersionId);
        
        // Flag 0 means no string follows; the reader then substitutes an empty string.
        parcel.writeInt(anonymousIdentity == null ? 0 : 1);
        if (anonymousIdentity != null)
        {
            parcel.writeString(anonymousIdentity);
        }
        
        
        // Flag 0 here makes the reader set a null issuer, unlike the anonymous identity, which
        // becomes "".
        if (userCertificateIssuer == null)
        {
            parcel.writeInt(0);
           
        } else
        {
            parcel.writeInt(1);
            parcel.writeString(userCertificateIssuer);
        }

        if (userCertificateSn == null)
        {
            parcel.writeInt(0);
        } else
        {
            parcel.writeInt(1);
            parcel.writeString(userCertificateSn);
        }
        

        if (caCertificateIssuer == null)
        {
            parcel.writeInt(0);
        } else
        {
            parcel.writeInt(1);
            parcel.writeString(caCertificateIssuer);
        }

        if (caCertificateSn == null)
        {
            parcel.writeInt(0);
        } else
        {
            parcel.writeInt(1);
            parcel.writeString(caCertificateSn);
        }
    }

    /**
     * Collects values through chainable setters and produces a WifiSettings in build(). Fields
     * that were never set stay null, including eapMethod and phase2Auth.
     */
    public static final class WifiSettingsBuilder
    {
        private String ssid;
        private WiFiSecurity mode;
        private WifiEapMethod eapMethod;
        private WifiPhase2Auth phase2Auth;
        private String user;
        private String password;
        private String userCertificateIssuer;
        private String userCertificateSn;
        private String caCertificateIssuer;
        private String caCertificateSn;
        private String configurationVersionId;
        private String anonymousIdentity;

        public WifiSettingsBuilder setSsid(final String ssidParam)
        {
            this.ssid = ssidParam;
            return this;
        }

        /**
         * The only getter on the builder; it exposes the security mode set so far.
         */
        public WiFiSecurity getMode()
        {
            return mode;
        }

        public WifiSettingsBuilder setMode(final WiFiSecurity mode)
        {
            this.mode = mode;
            return this;
        }

        public WifiSettingsBuilder setPassword(final String passwordParam)
        {
            this.password = passwordParam;
            return this;
        }

        public WifiSettingsBuilder setConfigurationVersionId(final String configurationVersionId)
        {
            this.configurationVersionId = configurationVersionId;
            return this;
        }


        public WifiSettingsBuilder setEapMethod(final WifiEapMethod eapMethod)
        {
            this.eapMethod = eapMethod;
            return this;
        }

        /**
         * Rejects null through Assert.notNull, but build() does not require this setter to have
         * been called, so phase2Auth can still end up null.
         */
        public WifiSettingsBuilder setPhase2Auth(final WifiPhase2Auth phase2Auth)
        {
            Assert.notNull(phase2Auth, "phase 2 authentication can't be null");
            this.phase2Auth = phase2Auth;
            return this;
        }

        public WifiSettingsBuilder setUser(final String user1)
        {
            this.user = user1;
            return this;
        }

        public WifiSettingsBuilder setUserCertificateIssuer(final String userCertificateIssuer)
        {
            this.userCertificateIssuer = userCertificateIssuer;
            return this;
        }
        
        public WifiSettingsBuilder setUserCertificateSn(@Nullable String userCertificateSn) 
        {
            this.userCertificateSn = userCertificateSn;
            return this;
        }

        public WifiSettingsBuilder setCaCertificateIssuer(final String caCertificateIssuer)
        {
            this.caCertificateIssuer = caCertificateIssuer;
            return this;
        }
        
        public WifiSettingsBuilder setCaCertificateSn(String caCertificateSn) 
        {
            this.caCertificateSn = caCertificateSn;
            return this;
        }

        public WifiSettingsBuilder setAnonymousIdentity(String anonymousIdentity)
        {
            this.anonymousIdentity = anonymousIdentity;
            return this;
        }
        
        /**
         * Only the EAP rule is checked. With mode EAP, an eapMethod of NONE fails Assert.state,
         * while a null eapMethod passes because null is not NONE; with any other mode, build()
         * proceeds with whatever values are held.
         */
        public WifiSettings build()
        {
            if (mode == WiFiSecurity.EAP)
            {
                Assert.state(eapMethod != WifiEapMethod.NONE, "'EAP' method should be set when mode is EAP");
            }

            // Fills a new instance through its private setters; eapMethod's default NONE is
            // replaced here even when the builder holds null.
            WifiSettings wifiSettings = new WifiSettings();
            wifiSettings.setSsid(ssid);
            wifiSettings.setWiFiSecurity(mode);
            wifiSettings.setUser(user);
            wifiSettings.setPassword(password);
            wifiSettings.setConfigurationVersionId(configurationVersionId);
            wifiSettings.setEapMethod(eapMethod);
            wifiSettings.setPhase2Auth(phase2Auth);

            wifiSettings.setUserCertificateIssuer(userCertificateIssuer);
            wifiSettings.setUserCertificateSn(userCertificateSn);

            wifiSettings.setCaCertificateIssuer(caCertificateIssuer);
            wifiSettings.setCaCertificateSn(caCertificateSn);

            wifiSettings.setAnonymousIdentity(anonymousIdentity);

            return wifiSettings;
        }
    }

}
