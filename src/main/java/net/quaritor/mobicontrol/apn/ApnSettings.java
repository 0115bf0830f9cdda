/*
 * Mutable holder for one APN configuration, filled by ApnSettingsStorage.get, checked by
 * ApnSettingsValidator and then created on the device by ApnProcessor. Index, guid and mdmId are
 * bookkeeping that tie the object to its storage slot and device record. Equality and hashing
 * ignore these three fields and compare only the APN content.
 */
package net.quaritor.mobicontrol.apn;

public final class ApnSettings {

    private String apnName;
    /**
     * ApnProcessor rewrites this field in place before creation, from a stored code ("1", "2", "3"
     * or other) to a type string such as "mms" or "default, mms".
     */
    private String apnType;
    private String displayName;
    private int authType;
    private String mcc;
    private String mnc;
    private String mmscServer;
    /**
     * Boxed so that an absent MMS port stays null, while the proxy port below defaults to 0.
     */
    private Integer mmsPort;
    private String mmsProxy;
    private String server;
    private int port;
    private String proxy;
    private String user;
    private String password;
    private boolean isDefaultFlag;
    /**
     * Position of this APN in the indexed storage section; ApnProcessor writes the created device
     * id back at this index.
     */
    private int index;
    /**
     * Compared by ApnProcessor against the GUIDs recorded in the agent mappings to decide whether
     * a previously created APN is still configured.
     */
    private String guid;
    /**
     * -1 when storage holds no id, which ApnProcessor treats as not yet created and skips in the
     * already-existing check.
     */
    private long mdmId;

    public String getApnName() {
        return apnName;
    }

    public void setApnName(final String apnName) {
        this.apnName = apnName;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(final String apnType) {
        this.apnType = apnType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(final int authType) {
        this.authType = authType;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(final String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(final String mnc) {
        this.mnc = mnc;
    }

    public String getMmscServer() {
        return mmscServer;
    }

    public void setMmscServer(final String mmscServer) {
        this.mmscServer = mmscServer;
    }

    public Integer getMmsPort() {
        return mmsPort;
    }

    public void setMmsPort(final Integer mmsPort) {
        this.mmsPort = mmsPort;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public void setMmsProxy(final String mmsProxy) {
        this.mmsProxy = mmsProxy;
    }

    public String getServer() {
        return server;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(final String proxy) {
        this.proxy = proxy;
    }

    public String getUser() {
        return user;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public boolean isDefault() {
        return isDefaultFlag;
    }

    public void setDefault(final boolean isDefault) {
        isDefaultFlag = isDefault;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getMdmId() {
        return mdmId;
    }

    public void setMdmId(long mdmId) {
        this.mdmId = mdmId;
    }

    /**
     * Compares every content field but not index, guid or mdmId, so the same APN read from two
     * storage slots is equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rejects null and any other type before the cast below.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ApnSettings that = (ApnSettings) o;

        if (authType != that.authType) {
            return false;
        }
        if (isDefaultFlag != that.isDefaultFlag) {
            return false;
        }
        if (port != that.port) {
            return false;
        }
        // Each object field uses the same null-aware pattern: two nulls match, and null against a
        // value does not.
        if (apnName != null ? !apnName.equals(that.apnName) : that.apnName != null) {
            return false;
        }
        if (apnType != null ? !apnType.equals(that.apnType) : that.apnType != null) {
            return false;
        }
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) {
            return false;
        }
        if (mcc != null ? !mcc.equals(that.mcc) : that.mcc != null) {
            return false;
        }
        // Integer.equals compares the port values, so two separate boxes holding 8080 are equal.
        if (mmsPort != null ? !mmsPort.equals(that.mmsPort) : that.mmsPort != null) {
            return false;
        }
        if (mmsProxy != null ? !mmsProxy.equals(that.mmsProxy) : that.mmsProxy != null) {
            return false;
        }
        if (mmscServer != null ? !mmscServer.equals(that.mmscServer) : that.mmscServer != null) {
            return false;
        }
        if (mnc != null ? !mnc.equals(that.mnc) : that.mnc != null) {
            return false;
        }
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }
        if (proxy != null ? !proxy.equals(that.proxy) : that.proxy != null) {
            return false;
        }
        if (server != null ? !server.equals(that.server) : that.server != null) {
            return false;
        }
        if (user != null ? !user.equals(that.user) : that.user != null) {
            return false;
        }

        return true;
    }

    /**
     * Folds the same fields as equals, each step multiplying by 31, so equal objects get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        // An object whose fields are all null, zero or false hashes to 0 because every step
        // computes 31 * 0 + 0; setting only isDefault makes the hash 1.
        int result = apnName != null ? apnName.hashCode() : 0;
        result = 31 * result + (apnType != null ? apnType.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + authType;
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (mnc != null ? mnc.hashCode() : 0);
        result = 31 * result + (mmscServer != null ? mmscServer.hashCode() : 0);
        result = 31 * result + (mmsPort != null ? mmsPort.hashCode() : 0);
        result = 31 * result + (mmsProxy != null ? mmsProxy.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (isDefaultFlag ? 1 : 0);
        return result;
    }
}
