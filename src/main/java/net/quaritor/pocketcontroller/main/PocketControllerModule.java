package net.quaritor.pocketcontroller.main;

import android.os.Handler;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.agent.DefaultAgentVersionProvider;
import net.quaritor.mobicontrol.environment.DefaultFileSystem;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.hardware.DefaultHardwareInfo;
import net.quaritor.mobicontrol.hardware.DefaultMemoryInfo;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.network.DefaultNetworkInfo;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlAccessPolicy;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.pocketcontroller.remotecontrol.PocketControllerRemoteControlEventListener;
import net.quaritor.remotecontrol.RemoteControlEventListener;

/**
 * The app's own bindings and the device information its screens and sessions read.
 */
public class PocketControllerModule extends AbstractModule {

    private final Handler handler;

    public PocketControllerModule(final Handler handler) {
        Assert.notNull(handler, "handler parameter can't be null.");
        this.handler = handler;
    }

    @Override
    protected void configure() {
        bind(Handler.class).toInstance(handler);
        bind(AgentVersion.class).toProvider(DefaultAgentVersionProvider.class).in(Singleton.class);
        bind(ApplicationSignatureDetector.class).toProvider(ApplicationSignatureProvider.class).in(Singleton.class);

        bind(HardwareInfo.class).to(DefaultHardwareInfo.class).in(Singleton.class);
        bind(MemoryInfo.class).to(DefaultMemoryInfo.class).in(Singleton.class);
        bind(BatteryInfo.class).in(Singleton.class);
        bind(NetworkInfo.class).to(DefaultNetworkInfo.class).in(Singleton.class);
        bind(FileSystem.class).to(DefaultFileSystem.class).in(Singleton.class);

        bind(RemoteControlEventListener.class).to(PocketControllerRemoteControlEventListener.class);
        bind(RemoteControlAccessPolicy.class).to(PocketControllerRemoteControlEventListener.class);
    }
}
