/*
 * Contract for a firewall backend: proxy setup, rule and URL-filter-report switches, and adding or
 * removing rule lists by RuleType.
 */
package net.quaritor.mobicontrol.firewall;

import java.util.List;

public interface FirewallManager {

	enum RuleType {
		RULE_ALLOW,
		RULE_DENY,
		RULE_REROUTE,
		RULE_EXCEPTIONS
	}
	
	void configureProxy(String hostname, int port);
	
	void setEnabledRules(boolean isEnabled);
	void setEnabledURLFilterReport(boolean isEnabled);
	
	void addRules(List<String> rules, RuleType ruleType);
	void removeRules(List<String> rules, RuleType ruleType);
	
	List<RuleType> getSupportedRules();
	void configureURLFilterRule(List<String> urlFilters);
}
