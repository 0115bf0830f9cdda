/*
 * Schedule callback that asks PackageInstallerService to clean up temporary files. Each time the
 * schedule fires, it starts the service with the cleanup action and passes the folder given at
 * construction as the "param" extra; removing the schedule needs no action.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.jetbrains.annotations.NotNull;

public class PackageCleanupListener implements ScheduleListener {

    private final Context context;
    private final String folderToCleanup;

    PackageCleanupListener(@NotNull Context context, @NotNull String folderToCleanup) {
        this.context = context;
        this.folderToCleanup = folderToCleanup;
    }

    @Override
    public void onSchedule() {
        Intent cleanupFolderIntent = new Intent(context, PackageInstallerService.class);

        cleanupFolderIntent.setAction("net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES");
        cleanupFolderIntent.putExtra("param", folderToCleanup);
        context.startService(cleanupFolderIntent);
    }

    @Override
    public void onRemove() {
    }
}
