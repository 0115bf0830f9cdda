/*
 * Supplies the ESN macro value as the serial number from the Samsung hardware info, queried on
 * each call. No name is passed up here, so the macro name is whatever the implicit no-argument
 * EsnMacro constructor sets.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.SamsungMdm2xHardwareInfo;

import org.jetbrains.annotations.NotNull;

/**
 * ESN macro which returns the hardware serial number on Samsung devices.
 */
public class SamsungEsnMacro extends EsnMacro {

    private final SamsungMdm2xHardwareInfo hardwareInfo;

    @Inject
    public SamsungEsnMacro(@NotNull final SamsungMdm2xHardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getSerialNumber();
    }
}
