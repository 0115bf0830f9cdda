package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Expands %imei% to the device id the hardware reports.
 */
public class ImeiMacro extends MacroItem {

    private final HardwareInfo hardwareInfo;

    @Inject
    public ImeiMacro(@NotNull final HardwareInfo hardwareInfo) {
        super("imei");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getImei();
    }
}
