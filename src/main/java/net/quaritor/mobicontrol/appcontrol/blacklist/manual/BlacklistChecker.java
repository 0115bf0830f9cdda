/*
 * Decides whether a component should be blocked, using a set of blocked package or component
 * names, an allow list that overrides it, and an on/off flag. Both sets are copy-on-write, so
 * isBlocked reads them outside the lock that the setters hold.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.ComponentName;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

class BlacklistChecker implements BlacklistHandler {

    private final Collection<String> blockedApplications = new CopyOnWriteArraySet<String>();
    private final Collection<String> allowedActivities = new CopyOnWriteArraySet<String>();

    private boolean enabled;

    @Override
    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized boolean isEmpty() {
        return blockedApplications.isEmpty();
    }

    @Override
    public boolean isBlocked(@NotNull final ComponentName componentName) {
        boolean blocked = false;
        // When disabled nothing is blocked, and an allowed component is not blocked even if its
        // package is listed.
        if (isEnabled() && !isAllowedSettingsComponent(componentName)) {
            final String activityName = componentName.flattenToShortString();

            // A match on the whole package or on the short form is enough, e.g. com.a/.Main for
            // class com.a.Main in package com.a.
            blocked = blockedApplications.contains(componentName.getPackageName()) ||
                    blockedApplications.contains(activityName);
        }
        return blocked;
    }

    @Override
    public synchronized void setBlacklist(final Collection<String> packages) {
        blockedApplications.clear();
        blockedApplications.addAll(packages);
    }

    @Override
    public synchronized void setAllowedLockdownActivities(final Collection<String> allowedActivities) {
        this.allowedActivities.clear();
        this.allowedActivities.addAll(allowedActivities);
    }

    @Override
    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Accepts an allow-list entry written as the package, the full form (com.a/com.a.Main), the
     * short form (com.a/.Main) or the bare class name.
     */
    boolean isAllowedSettingsComponent(final ComponentName component) {
        return allowedActivities.contains(component.getPackageName()) ||
                allowedActivities.contains(component.flattenToString()) ||
                allowedActivities.contains(component.flattenToShortString()) ||
                allowedActivities.contains(component.getClassName());
    }
}
