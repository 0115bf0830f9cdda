package net.quaritor.mobicontrol.hardware;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's hardware queries on a generic device.
 */
@Id("hardware")
public class HardwareModule extends BaseHardwareModule {

    @Override
    protected void configure() {
        super.configure();
        bind(HardwareInfo.class).to(getHardwareInfoClass()).in(Singleton.class);
        bind(MemoryInfo.class).to(getMemoryInfoClass()).in(Singleton.class);
    }

    protected Class<? extends HardwareInfo> getHardwareInfoClass() {
        return DefaultHardwareInfo.class;
    }

    protected Class<? extends MemoryInfo> getMemoryInfoClass() {
        return DefaultMemoryInfo.class;
    }
}
