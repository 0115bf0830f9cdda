package net.quaritor.pocketcontroller.appinfo;

import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats22Adapter;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats23Adapter;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats40Adapter;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats44Adapter;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStatsAdapter;
import net.quaritor.mobicontrol.device.AndroidPlatform;

public class ProcessStatsAdapterProvider implements Provider<ProcessStatsAdapter> {
    @Override
    public ProcessStatsAdapter get() {
        ProcessStatsAdapter adapter;
        final AndroidPlatform platform = AndroidPlatform.fromSdkVersion(Build.VERSION.SDK_INT);
        if (platform.getVersion() <= AndroidPlatform.FROYO.getVersion()) {
            adapter = new ProcessStats22Adapter();
        } else if (platform.getVersion() < AndroidPlatform.ICE_CREAM_SANDWICH.getVersion()) {
            adapter = new ProcessStats23Adapter();
        } else if (platform.getVersion() < AndroidPlatform.KITKAT.getVersion()) {
            adapter = new ProcessStats40Adapter();
        } else {
            adapter = new ProcessStats44Adapter();
        }

        return adapter;
    }

}
