package net.quaritor.mobicontrol.wifi.accesslist;

import java.util.List;

/**
 * Common interface for various OEM policies to restrict the Wi-Fi SSID list. This manager contains 2 network lists:
 * <ol>
 * <li>deny list/black list - device will not be able to connect to any of the black listed entries</li>
 * <li>exception list/white list - device will be able to connect to any of the white listed entries.</li>
 * </ol>
 * 
 */
public interface WifiAccessListManager {

    /**
     * Defines type of rule for the list.
     */
    enum AccessRule {

        /**
         * Defines the exception list name
         */
        RULE_EXCEPTION,

        /**
         * Defines the deny list name
         */
        RULE_DENY,
    }

    /**
     * Overwrites the particular list with <code>entries</code>.
     * 
     * @param accessRule expects the list which change. Supports only Deny and Exception.
     * @param entries defines the List of SSIDs for overwriting.
     */
    void setAccessRules(AccessRule accessRule, List<String> entries);

    /**
     * Retrieves available entries for the list. If there is no access list it will return empty list. Supports only Deny and
     * Exception.
     * 
     * @param accessRule expects path for specific access list.
     * @return List available access rules.
     */
    List<String> getAccessRules(AccessRule accessRule);

    /**
     * Removes all entries from the particular access list.
     * 
     * @param accessRule identifies the particular access list.
     */
    void clearAccessRules(AccessRule accessRule);
}
