/*
 * Reads the stored Wi-Fi allow and deny SSIDs from one settings section and deletes that section
 * on wipe. Both lists share the section "WifiAccessRule". An entry belongs to a list by the prefix
 * of its key: getSectionId picks the prefix from the rule type, and getSectionData matches keys
 * against it.
 */
package net.quaritor.mobicontrol.wifi.accesslist;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;

import org.jetbrains.annotations.NotNull;

/**
 * The storage API for the Wi-Fi ACL data.
 */
public class WifiAccessListStorage {

    @VisibleForTesting
    static final String SECTION_WIFI_ACCESS = "WifiAccessRule";
    @VisibleForTesting
    static final String KEY_EXCEPTION_HEAD = "Exception";
    @VisibleForTesting
    static final String KEY_DENY_HEAD = "Deny";

    private final SettingsStorage settingsStorage;

    @Inject
    public WifiAccessListStorage(@NotNull final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Retrieves Wi-Fi entries for the particular list.
     *
     * @param ruleType expects context identifies specific list
     * @return list of Wi-Fi entries.
     */
    public List<String> getRules(@NotNull final WifiAccessListManager.AccessRule ruleType) {
        final String sectionId = getSectionId(ruleType);
        return getSectionData(SECTION_WIFI_ACCESS, sectionId);
    }


    /**
     * Every key in the section that starts with the prefix contributes its string value, so keys
     * such as "Deny1" and "Deny2" both land in the deny list. Keys whose value has no string form
     * are skipped. The result follows the iteration order of the section's key set.
     */
    private List<String> getSectionData(final String sectionName, final String sectionId) {
        final SettingsStorageSection section = settingsStorage.getSection(sectionName);
        final List<String> result = new ArrayList<>();
        for (final String key : section.keySet()) {
            if (key.startsWith(sectionId)) {
                final Optional<String> allowedRuleOptional = section.get(key).getString();
                if (allowedRuleOptional.isPresent()) {
                    result.add(allowedRuleOptional.get());
                }
            }
        }
        return result;
    }

    /**
     * Clears Wi-Fi ACL entries.
     */
    public void clean() {
        // Deleting the whole section removes both lists at once.
        settingsStorage.deleteSection(SECTION_WIFI_ACCESS);
    }

    private static String getSectionId(@NotNull final WifiAccessListManager.AccessRule ruleType) {
        final String sectionId;

        switch (ruleType) {
            case RULE_EXCEPTION:
                sectionId = KEY_EXCEPTION_HEAD;
                break;
            case RULE_DENY:
                sectionId = KEY_DENY_HEAD;
                break;
            // Both current AccessRule constants are handled above, so this branch is reached only
            // by a constant that has no key prefix mapped here.
            default:
                throw new UnsupportedOperationException(String.format(
                        "[WifiAccessListStorage][getSectionId]'%s' rule type is not supported", ruleType.toString()));
        }
        return sectionId;
    }
}
