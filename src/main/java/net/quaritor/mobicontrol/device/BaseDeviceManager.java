/*
 * Default device actions built on Android system services: lockScreen journals the action and then
 * locks through DevicePolicyManager, reboot goes through PowerManager, and shutdown launches a
 * shutdown-request activity. External storage is reported absent unless a subclass overrides that
 * check.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseDeviceManager implements DeviceManager {

    private final EventJournal journal;
    private final Context context;

    protected BaseDeviceManager(final EventJournal journal, final Context context) {
        Assert.notNull(journal);
        Assert.notNull(context);

        this.journal = journal;
        this.context = context;
    }

    @Override
    public void lockScreen() {
        // The event is journaled before lockNow, so it is recorded even if the lock call throws,
        // for example when the app is not an active device admin.
        String eventLog = getContext().getString(R.string.str_eventlog_action_lock);
        getJournal().infoEvent(eventLog);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.lockNow();
    }

    @Override
    public boolean isExternalStoragePresent() {
        // Subclasses that can detect external storage override this; the base answer is always
        // false.
        return false;
    }

    @Override
    public void reboot(final String reason) {
        PowerManager pw = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        pw.reboot(reason);
    }

    @Override
    public void shutdown() {
        Intent shutdownIntent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        // The context may not be an Activity, and starting an activity from such a context fails
        // without this flag.
        shutdownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(shutdownIntent);
    }

    protected Context getContext() {
        return this.context;
    }

    protected EventJournal getJournal() {
        return this.journal;
    }
}
