package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Platform macro which can be described as follows:
 * <p/>
 * <code>{$platform}</code> - A platform identifier.
 */
public class PlatformMacro extends MacroItem {

    private final HardwareInfo hardwareInfo;

    @Inject
    public PlatformMacro(@NotNull final HardwareInfo hardwareInfo) {
        super("platform");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        // Delegates on every call, so the result follows whatever HardwareInfo reports at that
        // moment.
        return hardwareInfo.getPlatformName();
    }
}
