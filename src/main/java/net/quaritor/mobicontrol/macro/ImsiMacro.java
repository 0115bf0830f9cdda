/*
 * Expands %imsi% to the IMSI that HardwareInfo returns at replacement time; a null result is
 * inserted as an empty string by MacroItem.replace.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

import org.jetbrains.annotations.NotNull;

public class ImsiMacro extends MacroItem {
    private final HardwareInfo hardwareInfo;

    @Inject
    public ImsiMacro(@NotNull final HardwareInfo hardwareInfo) {
        super("imsi");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getImsi();
    }
}
