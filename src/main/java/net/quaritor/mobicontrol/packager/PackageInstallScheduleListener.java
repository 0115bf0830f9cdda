/*
 * When its schedule fires, starts PackageInstallerService with an intent carrying the
 * install-on-schedule action string, so the service receives that action.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

public class PackageInstallScheduleListener implements ScheduleListener {
    private final Context context;

    PackageInstallScheduleListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSchedule() {
        Intent installer = new Intent(context, PackageInstallerService.class);
        installer.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE");
        context.startService(installer);
    }

    @Override
    public void onRemove() {
        // no-op
    }
}
