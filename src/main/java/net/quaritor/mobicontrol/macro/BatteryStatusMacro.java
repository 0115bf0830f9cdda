/*
 * Expands %battery% to the battery level read from BatteryInfo at replacement time. When no
 * battery data is present, the macro becomes an empty string.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;

import org.jetbrains.annotations.NotNull;

public class BatteryStatusMacro extends MacroItem {

    private final BatteryInfo hardwareInfo;

    @Inject
    public BatteryStatusMacro(@NotNull final BatteryInfo hardwareInfo) {
        super("battery");

        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        final Optional<BatteryData> batteryDataOptional = hardwareInfo.getInfo();
        // String.valueOf turns a level of 57 into "57".
        return batteryDataOptional.isPresent()
                ? String.valueOf(batteryDataOptional.get().getLevel())
                : "";
    }
}
