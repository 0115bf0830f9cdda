package android.app.enterprise;

/** Stand-in for the maker's access point record (android.app.enterprise.ApnSettings). */
public class ApnSettings {
    long id = -1;
    String name;
    String apn;
    String type;
    String mcc;
    String mnc;
    String mmsc;
    String mmsProxy;
    String mmsPort;
    String server;
    String proxy;
    int port;
    String user;
    String password;
    int authType;

    public long getId() {
        return id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setApn(final String apn) {
        this.apn = apn;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setMcc(final String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(final String mnc) {
        this.mnc = mnc;
    }

    public void setMmsc(final String mmsc) {
        this.mmsc = mmsc;
    }

    public void setMmsProxy(final String mmsProxy) {
        this.mmsProxy = mmsProxy;
    }

    public void setMmsPort(final String mmsPort) {
        this.mmsPort = mmsPort;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public void setProxy(final String proxy) {
        this.proxy = proxy;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setAuthType(final int authType) {
        this.authType = authType;
    }
}
