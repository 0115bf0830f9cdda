/*
 * Applies Wi-Fi SSID allow and deny lists through the Samsung WifiPolicy API and reads them back.
 * setAccessRules replaces a list: it uses getAccessRules to see whether the device already holds
 * entries, clears them through clearAccessRules, adds the new SSIDs and then turns SSID
 * restriction on if it is off. All three public methods synchronize on the instance, so the read,
 * clear and add steps of one call don't interleave with another call on the same manager.
 */
package net.quaritor.mobicontrol.wifi.accesslist;

import android.app.enterprise.WifiControlInfo;
import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * This manager uses the WifiPolicy class in order to deploy Wifi Restrictions.
 * It acts in following way:
 * <ol>
 * <li>if 1 or more entries added to whitelist all previous records are being deleted before adding.</li>
 * <li>if 1 or more entries added to blacklist all previous records are being deleted before adding.</li>
 * <li>if wildcard (*) is among the blacklist entries, only the wildcard is added to the blacklist.</li>
 * </ol>
 */
public class SamsungV3WifiAccessListManager implements WifiAccessListManager {

    /**
     * Wildcard entry; when it appears in a deny list it replaces all the other entries of that
     * list.
     */
    private static final String DENY_ALL = "*";
    private static final String TAG = "SamsungV3WifiAccessListManager";

    private final WifiPolicy wifiPolicy;
    private final Logger logger;

    @Inject
    public SamsungV3WifiAccessListManager(@NotNull final WifiPolicy wifiPolicy, @NotNull final Logger logger) {
        this.wifiPolicy = wifiPolicy;
        this.logger = logger;
    }

    @Override
    public synchronized void setAccessRules(final AccessRule accessRule, @NotNull final List<String> ssidList) {

        // Clearing first makes the call an overwrite rather than an append; with an empty ssidList
        // the existing entries are still removed and nothing is added.
        if (!getAccessRules(accessRule).isEmpty()) {
            clearAccessRules(accessRule);
        }

        if (!ssidList.isEmpty()) {

            if (accessRule == AccessRule.RULE_DENY) {
                // For example ["Office", "*"] blacklists only "*", because the wildcard already
                // covers "Office".
                if (ssidList.contains(DENY_ALL)) {
                    wifiPolicy.addWifiSsidsToBlackList(Arrays.asList(DENY_ALL));
                    logger.warn("[%s] Blacklisted all configured Wi-Fi SSIDs", TAG);
                } else {
                    wifiPolicy.addWifiSsidsToBlackList(ssidList);
                    logger.warn("[%s] Blacklisted Wi-Fi SSIDs {%s}", TAG, Joiner.on(",").join(ssidList));
                }
            } else {
                wifiPolicy.addWifiSsidsToWhiteList(ssidList);
                logger.warn("[%s] Whitelisted Wi-Fi SSIDs {%s}", TAG, Joiner.on(",").join(ssidList));
            }

            // Activation happens only after something was added, so an empty list leaves the
            // restriction state as it was.
            if (!wifiPolicy.isWifiSsidRestrictionActive()) {
                wifiPolicy.activateWifiSsidRestriction(true);
                logger.info("[%s] Activated Wi-Fi SSID Blacklist/Whitelist activation!", TAG);
            }
        }
    }

    @Override
    public synchronized List<String> getAccessRules(final AccessRule accessRule) {
        final List<String> accessRules = new ArrayList<>();

        final List<WifiControlInfo> wifiControlInfoList;

        if (accessRule == AccessRule.RULE_DENY) {
            wifiControlInfoList = wifiPolicy.getWifiSsidsFromBlackLists();
        } else {
            wifiControlInfoList = wifiPolicy.getWifiSsidsFromWhiteLists();
        }

        // A null or empty result from the policy gives an empty list; otherwise the entries of
        // every WifiControlInfo are flattened into one list.
        if (wifiControlInfoList != null && !wifiControlInfoList.isEmpty()) {
            for (final WifiControlInfo info : wifiControlInfoList) {
                accessRules.addAll(info.entries);
            }
        }

        return accessRules;
    }

    @Override
    public synchronized void clearAccessRules(final AccessRule accessRule) {

        if (accessRule == AccessRule.RULE_DENY) {
            wifiPolicy.clearWifiSsidsFromBlackList();
            logger.debug("[%s] Cleared Wi-Fi SSID Blacklist!", TAG);
        } else {
            wifiPolicy.clearWifiSsidsFromWhiteList();
            logger.debug("[%s] Cleared Wi-Fi SSID Whitelist!", TAG);
        }
    }
}
