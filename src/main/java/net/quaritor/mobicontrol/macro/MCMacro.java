package net.quaritor.mobicontrol.macro;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.FileUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Expands %mc% to the agent's own folder, the one that holds its data, package and script
 * folders.
 */
public class MCMacro extends MacroItem {

    private final Context context;

    @Inject
    public MCMacro(@NotNull final Context context) {
        super("mc");
        this.context = context;
    }

    @Override
    public String getValue() {
        return FileUtils.addTrailingPathSeparator(context.getApplicationInfo().dataDir);
    }
}
