package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the engine SDK's lockdown watcher (com.obdator, outside code): announces, to the
 * app, that another app came to the front while the lockdown mode is on.
 */
final class LockdownWatcher {
    static final String ACTION_LOCKDOWN_REINSTATE = "com.obdator.engine.LOCKDOWN_REINSTATE";

    private LockdownWatcher() {
    }

    static void tellListenersAboutLockdownReinstate(final Context context) {
        context.sendBroadcast(new Intent(ACTION_LOCKDOWN_REINSTATE).setPackage(context.getPackageName()));
    }
}
