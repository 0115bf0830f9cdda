/*
 * Expands %manufacturer% to the device's Android Build.MANUFACTURER value.
 */
package net.quaritor.mobicontrol.macro;

import android.os.Build;

public class ManufacturerMacro extends MacroItem {

    public ManufacturerMacro() {
        super("manufacturer");
    }

    @Override
    public String getValue() {
        return Build.MANUFACTURER;
    }

}
