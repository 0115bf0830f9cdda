package net.quaritor.mobicontrol.outofcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

/**
 * Runs the script of an out of contact alarm, named in the alarm's "scriptFileName" extra.
 */
public class OutOfContactAlarmReceiver extends BroadcastReceiver {
    private final ScriptFileExecutor scriptFileExecutor;
    private final Logger logger;

    public OutOfContactAlarmReceiver(final ScriptFileExecutor scriptFileExecutor, final Logger logger) {
        this.scriptFileExecutor = scriptFileExecutor;
        this.logger = logger;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String scriptFileName = intent.getStringExtra("scriptFileName");
        logger.info("[OutOfContactAlarmReceiver][onReceive] - %s, script: %s", intent.getAction(), scriptFileName);
        if (!TextUtils.isEmpty(scriptFileName)) {
            scriptFileExecutor.executeFromScriptFolder(scriptFileName);
        }
    }
}
