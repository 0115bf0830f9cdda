package android.app.enterprise;

/** Stand-in for the maker's application usage record (android.app.enterprise.AppInfo). */
public class AppInfo {
    public String mPackageName;
    public double mUsage;
}
