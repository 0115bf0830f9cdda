/*
 * Holds one named blacklist profile: a set of blocked component names, a set of allowed component
 * names and an enabled flag that starts out true. Blocked components and the flag are set through
 * chained calls that begin at create, while allowed components are added one call at a time. The
 * getters hand out the live sets, so a caller who edits them edits the profile. Equality looks at
 * both sets and the flag but not at the name.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BlackListProfile {

    private final String profileName;
    private boolean enabled;
    private final Set<String> blockedComponents;
    private final Set<String> allowedComponents;
    /**
     * Multiplier for the code = 31 * code + next mixing step used throughout hashCode.
     */
    private static final int HASH_COMBINE_NUMBER = 31;

    private BlackListProfile(final String aProfileName) {
        profileName = aProfileName;
        enabled = true;
        // Hash sets keep each name once, so adding the same package twice leaves a single entry.
        blockedComponents = new HashSet<>();
        allowedComponents = new HashSet<>();
    }

    public static BlackListProfile create(final String profileName) {
        return new BlackListProfile(profileName);
    }

    /**
     * Returns this so calls can chain, e.g.
     * create("Generic").addBlockedComponent("a").addBlockedComponent("b") gives a profile with two
     * blocked entries.
     */
    public BlackListProfile addBlockedComponent(final String packageName) {
        blockedComponents.add(packageName);
        return this;
    }

    public void addAllowedComponents(final String packageName) {
        allowedComponents.add(packageName);
    }

    public Set<String> getAllowedComponents() {
        // Returns the backing set itself, not a copy, so changes made through it change this
        // profile.
        return allowedComponents;
    }

    public BlackListProfile setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Set<String> getBlockedComponents() {
        return blockedComponents;
    }

    public String name() {
        return profileName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Removes allowed component on device
     * @param packageName package name of component
     */
    public void removeAllowedComponent(final String packageName) {
        allowedComponents.remove(packageName);
    }

    /**
     * Removes blocked component on device
     * @param componentName component name
     */
    public void removeBlockedComponent(final String componentName) {
        this.blockedComponents.remove(componentName);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean isSame = false;
        // Two profiles are equal when their blocked sets, allowed sets and enabled flags all
        // match. profileName is not compared, so two profiles with different names and the same
        // contents are equal.
        if (obj != null && (obj instanceof BlackListProfile)) {
            final BlackListProfile otherProfile = (BlackListProfile) obj;
            Set<String> otherBlockedComponents = otherProfile.getBlockedComponents();
            // The sizes are compared first, so the containment loop below proves the sets are
            // equal: when the sizes match and every element here is in the other set, the sets
            // hold the same elements.
            if (blockedComponents.size() == otherBlockedComponents.size()) {
                boolean listsAreSame = true;
                for (String blockedComponent : blockedComponents) {
                    if (!otherBlockedComponents.contains(blockedComponent)) {
                        listsAreSame = false;
                        break;
                    }
                }

                if (listsAreSame) {
                    Set<String> otherAllowedComponents = otherProfile.getAllowedComponents();
                    if (allowedComponents.size() == otherAllowedComponents.size()) {
                        listsAreSame = true;
                        for (String allowedComponent : allowedComponents) {
                            if (!otherAllowedComponents.contains(allowedComponent)) {
                                listsAreSame = false;
                                break;
                            }
                        }

                        if (listsAreSame) {
                            listsAreSame = (enabled == otherProfile.isEnabled());
                        }
                        // isSame becomes true only if every check above passed; any mismatch
                        // leaves it false.
                        isSame = listsAreSame;
                    }
                }
            }
        }
        return isSame;
    }

    @Override
    public String toString() {
        return "[" + name() + " blocked:" + getBlockedComponents() + ", allowed:" + getAllowedComponents() + "]";
    }

    @Override
    public int hashCode() {
        // Starts from Object's hashCode and then folds in the name, each component and the flag.
        // For example, with seed s, name hash n, one blocked item hash b and enabled true, the
        // result is 31*(31*(31*s+n)+b)+1.
        int code = super.hashCode();
        code = HASH_COMBINE_NUMBER * code + profileName.hashCode();
        for (String blockComp : blockedComponents) {
            code = HASH_COMBINE_NUMBER * code + blockComp.hashCode();
        }
        for (String allowedComp : allowedComponents) {
            code = HASH_COMBINE_NUMBER * code + allowedComp.hashCode();
        }
        code = HASH_COMBINE_NUMBER * code + (enabled ? 1 : 0);
        return code;
    }
}
