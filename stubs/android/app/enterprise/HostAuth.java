package android.app.enterprise;

/** Stand-in for the maker's server login record of an account (android.app.enterprise.HostAuth). */
public class HostAuth {
    public String mProtocol;
    public String mAddress;
    public int mPort;
    public String mLogin;
    public String mPassword;
    public String mDomain;
}
