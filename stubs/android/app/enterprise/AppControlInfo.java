package android.app.enterprise;

import java.util.List;

/** Stand-in for the maker's list of package names set by one administrator (android.app.enterprise.AppControlInfo). */
public class AppControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
