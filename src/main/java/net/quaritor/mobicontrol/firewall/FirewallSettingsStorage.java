package net.quaritor.mobicontrol.firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/**
 * Firewall settings storage.
 */
public class FirewallSettingsStorage {

    @VisibleForTesting
    static final String SECTION_FIREWALL = "Firewall";

    @VisibleForTesting
    static final String KEY_URL_FILTER_HEAD = "BlockedURLs";

    @VisibleForTesting
    static final StorageKey KEY_URL_FILTER = StorageKey.forSectionAndKey(SECTION_FIREWALL, "URLFilter");

    @VisibleForTesting
    static final StorageKey KEY_RULE_MASK = StorageKey.forSectionAndKey(SECTION_FIREWALL, "Rules");

    @VisibleForTesting
    static final String KEY_ALLOW_HEAD = "Allow";

    @VisibleForTesting
    static final String KEY_DENY_HEAD = "Deny";

    @VisibleForTesting
    static final String KEY_REROUTE_HEAD = "Reroute";

    @VisibleForTesting
    static final String KEY_EXCEPTIONS_HEAD = "Exceptions";

    /**
     * Default mask when none is stored. The processor cleans any container whose mask equals this
     * value.
     */
    @VisibleForTesting
    static final String RULES_NONE = "None";

    /**
     * Rules last installed on the device are recorded here, apart from the configured rules in
     * SECTION_FIREWALL. This lets them be removed even after the configured rules change.
     */
    @VisibleForTesting
    static final String SECTION_FIREWALL_RECOVERY = "Firewall_Recovery";

    private final SettingsStorage settingsStorage;

    @Inject
    public FirewallSettingsStorage(@NotNull SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Provides active IP-Tables rules configuration.
     *
     * @return rules mask
     */
    public String getRulesSetup(@NotNull Container container) {
        // The mask key carries the container id as a suffix, so each container keeps its own mask.
        StorageValue rules = settingsStorage.getValue(KEY_RULE_MASK.withSuffix(container.getId()));
        return rules.getString().or(RULES_NONE);
    }

    /**
     * Provides URL's filtering reporting state.
     *
     * @return TRUE if reporting enabled, otherwise it will be returned false.
     */
    public boolean isEnabledURLFilterReport(@NotNull Container container) {
        StorageValue urlFilter = settingsStorage.getValue(KEY_URL_FILTER.withSuffix(container.getId()));
        // Only the integer 1 enables reporting. A missing value or any other number means off.
        return urlFilter.getInteger().or(0) == 1;
    }

    /**
     * Provides active list of IP-Tables rules of a selected type.
     *
     * @param type IP-Table rule
     * @return list of defined rules.
     */
    public List<String> getRules(@NotNull Container container, @NotNull FirewallManager.RuleType type) {
        String sectionId = getSectionId(type);
        return getSectionData(container, SECTION_FIREWALL, sectionId);
    }

    /**
     * Provides rules of a selected type stored for recovery.
     *
     * @param type rule type
     * @return list of stored recovery rules.
     */
    public List<String> getRecoveryRules(@NotNull Container container, @NotNull FirewallManager.RuleType type) {
        String sectionId = getSectionId(type);
        return getSectionData(container, SECTION_FIREWALL_RECOVERY, sectionId);
    }

    /**
     * Store rule sets for recovery.
     *
     * @param type  rule type.
     * @param rules rule set
     */
    public void registerRecoveryRules(@NotNull Container container, @NotNull FirewallManager.RuleType type, List<String> rules) {
        String sectionId = getSectionId(type);
        setRules(container, SECTION_FIREWALL_RECOVERY, sectionId, rules);
    }

    /**
     * Clean rules from storage.
     *
     * @param type rule type
     */
    public void cleanRecoveryRules(@NotNull Container container, @NotNull FirewallManager.RuleType type) {
        String sectionId = getSectionId(type);
        cleanRule(container, SECTION_FIREWALL_RECOVERY, sectionId);
    }

    /**
     * Provides list of blocked URL's.
     *
     * @return list of defined rules.
     */
    public List<String> getBlockedUrls(@NotNull Container container) {
        return getSectionData(container, SECTION_FIREWALL, KEY_URL_FILTER_HEAD);
    }

    /**
     * Deletes only the section named SECTION_FIREWALL. Recovery records are cleared per type
     * through cleanRecoveryRules.
     */
    public void clean() {
        settingsStorage.deleteSection(SECTION_FIREWALL);
    }

    /**
     * Extracts values from firewall section and create list of rules.
     *
     * @param container the container
     * @param section   the section name
     * @param ruleName  the rule name
     * @return list of defined rules
     */
    private List<String> getSectionData(final Container container, final String section, final String ruleName) {

        // Each container has its own section, formed from the section name with the container id
        // as a suffix.
        String containerSection = StorageKey.forSection(section).withSuffix(container.getId()).toKeyString();
        SettingsStorageSection firewallSection = settingsStorage.getSection(containerSection);
        List<String> rules = new ArrayList<>();

        // Keys are matched by prefix because setRules stores a list as the head plus an index, for
        // example Allow0 and Allow1. Entries without a string value are skipped, and results
        // follow keySet order.
        for (String ruleId : firewallSection.keySet()) {
            if (ruleId.startsWith(ruleName)) {
                Optional<String> allowedRuleOptional = firewallSection.get(ruleId).getString();
                if (allowedRuleOptional.isPresent()) {
                    rules.add(allowedRuleOptional.get());
                }
            }
        }

        return rules;
    }

    /**
     * Cleans up stored rules of the specified type.
     *
     * @param container the container
     * @param section   the section name
     * @param ruleName  the rule name
     */
    private void cleanRule(@NotNull final Container container, final String section, final String ruleName) {
        String containerSection = StorageKey.forSection(section).withSuffix(container.getId()).toKeyString();
        SettingsStorageSection rules = settingsStorage.getSection(containerSection);
        // Uses the same prefix match as getSectionData, so every indexed entry for the head is
        // deleted.
        for (String ruleKey : rules.keySet()) {
            if (ruleKey.startsWith(ruleName)) {
                settingsStorage.deleteKey(StorageKey.forSectionAndKey(rules.getName(), ruleKey));
            }
        }
    }

    /**
     * Stores a list of rules in storage.
     *
     * @param section   the section name
     * @param ruleName  the rule name
     * @param listRules list of rules to set
     */
    private void setRules(Container container, final String section, final String ruleName, List<String> listRules) {

        String containerSection = StorageKey.forSection(section).withSuffix(container.getId()).toKeyString();
        SettingsStorageSection rules = settingsStorage.getSection(containerSection);
        // Example: ["a","b"] under head "Deny" is written as Deny0="a" and Deny1="b". Existing
        // keys with higher indexes are left untouched, so callers must clean first.
        for (int ruleCounter = 0; ruleCounter < listRules.size(); ruleCounter++) {
            String ruleItem = listRules.get(ruleCounter);
            StorageKey key = StorageKey.forSectionAndKey(rules.getName(), ruleName + ruleCounter);
            StorageValue value = StorageValue.fromString(ruleItem);
            settingsStorage.setValue(key, value);
        }
    }

    private static String getSectionId(@NotNull FirewallManager.RuleType type) {
        String id;
        switch (type) {
            case RULE_ALLOW:
                id = KEY_ALLOW_HEAD;
                break;
            case RULE_DENY:
                id = KEY_DENY_HEAD;
                break;
            case RULE_REROUTE:
                id = KEY_REROUTE_HEAD;
                break;
            case RULE_EXCEPTIONS:
                id = KEY_EXCEPTIONS_HEAD;
                break;
            // Any rule type without a head here throws, so a new RuleType needs a head before it
            // can be stored.
            default:
                throw new UnsupportedOperationException(
                        String.format("[FirewallSettingsStorage][getSectionId]'%s' rule type is not supported", type.toString()));
        }
        return id;
    }
}
