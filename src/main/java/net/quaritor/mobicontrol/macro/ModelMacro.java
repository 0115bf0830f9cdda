package net.quaritor.mobicontrol.macro;

import android.os.Build;

/**
 * Model macro which is described as follows:
 * <p/>
 * <code>{$model}</code> - The product name that is visible to end users.
 */
public class ModelMacro extends MacroItem {
    public ModelMacro() {
        super("model");
    }

    @Override
    public String getValue() {
        // Read on every call; nothing is cached here.
        return Build.MODEL;
    }
}
