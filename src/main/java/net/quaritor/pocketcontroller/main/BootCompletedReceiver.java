/*
 * On boot completion, reads the autostart setting through the application injector and, when it is
 * off, stops the main service and the discovery service. Any other intent only produces the entry
 * log.
 */
package net.quaritor.pocketcontroller.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i("soti", "BootCompletedReceiver.onReceive: ENTER");
        // Only ACTION_BOOT_COMPLETED leads to the settings check.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PocketControllerSettings settings = BaseApplication.getInjector().getInstance(PocketControllerSettings.class);
            // Checks that the injector returned settings before they are read.
            Assert.notNull(settings, "BootCompletedReceiver.onReceive: settings is not accessible yet");
            boolean autostartFlag = settings.getAutostartFlag();
            // if autostart flag is disabled
            if (!autostartFlag) {
                Log.i("soti", "BOOT: stopping the service");
                // This branch only stops services; nothing is started here when the flag is on.
                PocketControllerService.stop();
                // stop discovery service
                DiscoveryService.stop(BaseApplication.getContext());
            }
        }
	}

}
