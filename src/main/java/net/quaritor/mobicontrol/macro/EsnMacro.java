/*
 * Expands %esn% to an empty string on every call; no device value is read.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

public class EsnMacro extends MacroItem {

    @Inject
    public EsnMacro() {
        super("esn");
    }

    @Override
    public String getValue() {
        return "";
    }

}
