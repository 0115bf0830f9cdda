package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Expands %serialnum% to the hardware serial number.
 */
public class SerialNumMacro extends MacroItem {

    private final HardwareInfo hardwareInfo;

    @Inject
    public SerialNumMacro(@NotNull final HardwareInfo hardwareInfo) {
        super("serialnum");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getSerialNumber();
    }
}
