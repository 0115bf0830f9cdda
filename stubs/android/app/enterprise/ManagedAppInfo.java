package android.app.enterprise;

/** Stand-in for the maker's record of a managed application (android.app.enterprise.ManagedAppInfo). */
public class ManagedAppInfo {
    public String mAppPkg;
    public int mAppDisabled;
    public int mAppInstallationDisabled;
    public int mAppUninstallationDisabled;
    public int mAppInstallCount;
    public int mAppUninstallCount;
    public int mIsInstallSourceMDM;
    /** Installed through the policy and not uninstalled since (stand-in bookkeeping). */
    boolean installed;
}
