/*
 * Maps the FirewallManager operations onto the enterprise FirewallPolicy. Each rule in a list is
 * sent on its own to the policy call for its type, proxy settings are passed through, and the
 * enable flag switches both the proxy and the iptables options. Only allow, deny and reroute rules
 * are applied; exception rules, URL filtering and filter reporting are logged, not acted on. A
 * rule that fails is logged at debug level and never reported to the caller. Each add or remove
 * logs the full iptables rule list before and after.
 */
package net.quaritor.mobicontrol.firewall;

import android.app.enterprise.FirewallPolicy;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung specific implementation of the firewall manager.
 */
public class SamsungFirewallManager implements FirewallManager {

    private static final String TAG = SamsungFirewallManager.class.getSimpleName();
    /**
     * getSupportedRules returns only these three types, so callers that loop over it never pass
     * exception rules.
     */
    private static final RuleType SUPPORTED_RULES[] = {
            RuleType.RULE_ALLOW,
            RuleType.RULE_DENY,
            RuleType.RULE_REROUTE};

    private final FirewallPolicy firewallPolicy;
    private final Logger logger;

    @Inject
    public SamsungFirewallManager(FirewallPolicy firewallPolicy, Logger logger) {
        this.firewallPolicy = firewallPolicy;
        this.logger = logger;
    }

    @Override
    public List<RuleType> getSupportedRules() {
        return Arrays.asList(SUPPORTED_RULES);
    }

    @Override
    public void addRules(@NotNull List<String> rules, @NotNull RuleType ruleType) {
        // The rule list is logged at warn level, so it shows even when debug output is off.
        logger.warn("[%s][addRules] IP-Tables {%s, rules=%s} configuring.", TAG, ruleType.name(), Arrays.toString(rules.toArray()));
        logger.debug("[%s][addRules] IP-Tables before adding.", TAG);
        logger.debug("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
        for (String ruleItem : rules) {
            // Rules are lowercased both here and on removal, so a rule stored in mixed case
            // matches itself on removal.
            String ruleStr = ruleItem.toLowerCase();
            boolean success = addRule(ruleStr, ruleType);
            if (!success) {
                logger.debug("[%s][addRules] IP-Tables, invalid rule '%s'.", TAG, ruleStr);
            }
        }
        logger.debug("[%s][addRules] IP-Tables after adding.", TAG);
        logger.debug("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
    }

    /**
     * An empty rule skips the policy and returns false, as does RULE_EXCEPTIONS, which only logs a
     * warning.
     */
    private boolean addRule(@NotNull String rule, @NotNull RuleType ruleType) {
        boolean success = false;
        if (!TextUtils.isEmpty(rule)) {
            // One rule per call means a rejected rule neither blocks the others nor hides which
            // rule failed.
            List<String> ruleList = Arrays.asList(rule);
            switch (ruleType) {
                case RULE_ALLOW:
                    success = firewallPolicy.addIptablesAllowRules(ruleList);
                    break;
                case RULE_DENY:
                    success = firewallPolicy.addIptablesDenyRules(ruleList);
                    break;
                case RULE_REROUTE:
                    success = firewallPolicy.addIptablesRerouteRules(ruleList);
                    break;
                case RULE_EXCEPTIONS: {
                    logger.warn("[%s][addRules] *** Exceptions not supported ***", TAG);
                    break;
                }
            }
        }
        return success;
    }

    @Override
    public void removeRules(List<String> rules, RuleType ruleType) {
        logger.warn("[%s][removeRules] IP-Tables {%s, rules=%s} configuring.", TAG, ruleType.name(), Arrays.toString(rules.toArray()));
        logger.debug("[%s][removeRules] IP-Tables before removing.", TAG);
        logger.debug("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
        for (String ruleItem : rules) {
            String ruleStr = ruleItem.toLowerCase();
            boolean success = removeRule(ruleStr, ruleType);
            if (!success) {
                logger.debug("[%s][removeRules] IP-Tables, invalid rule '%s'.", TAG, ruleStr);
            }
        }
        logger.debug("[%s][removeRules] IP-Tables after removing.", TAG);
        logger.debug("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
    }

    /**
     * There is no RULE_EXCEPTIONS case, so that type falls through and returns false.
     */
    private boolean removeRule(String rule, RuleType ruleType) {
        boolean success = false;
        if (!TextUtils.isEmpty(rule)) {
            List<String> ruleList = Arrays.asList(rule);
            switch (ruleType) {
                case RULE_ALLOW:
                    success = firewallPolicy.removeIptablesAllowRules(ruleList);
                    break;
                case RULE_DENY:
                    success = firewallPolicy.removeIptablesDenyRules(ruleList);
                    break;
                case RULE_REROUTE:
                    success = firewallPolicy.removeIptablesRerouteRules(ruleList);
                    break;
            }
        }
        return success;
    }

    @Override
    public void configureProxy(String proxyServer, int proxyPort) {
        // The assertions fail on an empty host or a port of zero or below; the port is sent as its
        // decimal string, e.g. 8080 becomes "8080".
        Assert.hasLength(proxyServer, "proxyServer parameter can't be null or empty.");
        Assert.isTrue(proxyPort > 0, "proxyPort parameter should be greater than zero.");
        logger.debug("[%s][configureProxy] - begin - host: %s, port: %s", TAG, proxyServer, proxyPort);
        firewallPolicy.setIptablesProxyRules(proxyServer, Integer.toString(proxyPort));
        logger.debug("[%s][configureProxy] - end", TAG);
    }

    @Override
    public void configureURLFilterRule(List<String> blockedUrls) {
        // Only a non-empty list logs, so the empty list sent during removal is a silent no-op.
        if (!blockedUrls.isEmpty()) {
            logger.info("[%s][configureURLFilterRule] *** Not supported ***", TAG);
        }
    }

    @Override
    public void setEnabledURLFilterReport(boolean enabled) {
        // Disabling the report is silent, as it is during apply when the stored flag is off.
        if (enabled) {
            logger.info("[%s][setEnabledURLFilterReport] *** Not supported ***", TAG);
        }
    }

    @Override
    public void setEnabledRules(boolean enabled) {
        // The proxy option and the general iptables option always change together.
        firewallPolicy.setIptablesProxyOption(enabled);
        firewallPolicy.setIptablesOption(enabled);
        logger.info("[%s] IP-Table rules %s!", TAG, (enabled ? "enabled" : "disabled"));
    }
}
