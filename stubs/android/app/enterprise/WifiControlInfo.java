package android.app.enterprise;

import java.util.List;

/** Stand-in for the maker's list of network names set by one administrator (android.app.enterprise.WifiControlInfo). */
public class WifiControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
