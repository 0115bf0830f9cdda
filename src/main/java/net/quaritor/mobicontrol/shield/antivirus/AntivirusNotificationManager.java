/*
 * Keeps quarantine and restore pending actions for each application package in the
 * PendingActionManager held by the base class. Each action id is the package name prefixed with
 * "quarantine." or "restore.". Every add first deletes by that id, so adding again for the same
 * package replaces the earlier entry. Each action carries a Bundle with the application name and
 * package, plus a localized title and a description that includes the application name.
 * removeAllNotifications clears both action types by type instead of by id.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

public class AntivirusNotificationManager extends BaseNotificationManager {

    @Inject
    public AntivirusNotificationManager(Context context, Logger logger, PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    public void removeAllNotifications() {
        // Deletes by type, so it reaches actions for every package, unlike the id-based removers
        // below.
        getPendingActionManager().deleteByType(PendingActionType.MALWARE_RESTORE);
        getPendingActionManager().deleteByType(PendingActionType.MALWARE_QUARANTINE);
    }

    public void addMalwareNotification(String applicationName, String applicationPackage) {
        // The action is built and its arguments checked before the delete, so a blank name or
        // package fails without removing the existing entry.
        PendingAction pendingAction = createMalwarePendingAction(applicationName, applicationPackage);
        getPendingActionManager().deleteById("quarantine." + applicationPackage);
        getPendingActionManager().add(pendingAction);
    }

    public void addRestoreNotification(String applicationName, String applicationPackage) {
        // Same order as addMalwareNotification: validation happens while building the action,
        // before the old restore entry is deleted.
        PendingAction pendingAction = createRestorePendingAction(applicationName, applicationPackage);
        getPendingActionManager().deleteById("restore." + applicationPackage);
        getPendingActionManager().add(pendingAction);
    }

    public void removeMalwareNotification(String malwarePackageName) {
        // Rejects a null or empty name, which would otherwise produce an id of just the prefix or
        // "quarantine.null".
        Assert.hasLength(malwarePackageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deleteById("quarantine." + malwarePackageName);
    }

    public void removeRestoreNotification(String malwarePackageName) {
        Assert.hasLength(malwarePackageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deleteById("restore." + malwarePackageName);
    }

    private PendingAction createMalwarePendingAction(String applicationName, String applicationPackage) {
        Assert.hasLength(applicationName, "applicationName parameter can't be null or empty.");
        Assert.hasLength(applicationPackage, "applicationPackage parameter can't be null or empty.");

        Bundle data = createBundle(applicationName, applicationPackage);
        String title = getContext().getString(R.string.malware_detection_pending_action_title);
        // getString formats the resource with the application name as its argument.
        String description = getContext().getString(R.string.malware_detection_pending_action_description, applicationName);
        PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_QUARANTINE,
                title,
                description,
                data);
        // The id must match the string built in addMalwareNotification and
        // removeMalwareNotification; for package com.example.app it is
        // "quarantine.com.example.app".
        pendingAction.setId("quarantine." + applicationPackage);

        return pendingAction;
    }

    private PendingAction createRestorePendingAction(String applicationName, String applicationPackage) {
        Assert.hasLength(applicationName, "applicationName parameter can't be null or empty.");
        Assert.hasLength(applicationPackage, "applicationName parameter can't be null or empty.");
        Bundle data = createBundle(applicationName, applicationPackage);
        String title = getContext().getString(R.string.quarantine_restore_pending_action_title);
        String description = getContext().getString(R.string.quarantine_restore_pending_action_description, applicationName);
        PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_RESTORE,
                title,
                description,
                data);
        // For package com.example.app the id is "restore.com.example.app", the same string
        // addRestoreNotification and removeRestoreNotification delete by.
        pendingAction.setId("restore." + applicationPackage);
        return pendingAction;
    }

    private static Bundle createBundle(String applicationName, String applicationPackage) {
        Bundle bundle = new Bundle();
        bundle.putString("applicationName", applicationName);
        // "applicationPackage" is the same key that ApplicationRestoreActivity reads from its
        // intent extras to find the quarantined item to restore.
        bundle.putString("applicationPackage", applicationPackage);
        return bundle;
    }

}
