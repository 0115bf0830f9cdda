package net.quaritor.mobicontrol.script;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Represents parse result for particular script command line.
 * Consists of command line parts separated with whitespaces (first part
 * denotes the command name, e.g.: "del c:\image.png").
 */
public final class ScriptCommandDescriptor {

    private final List<String> commandLine;

    /**
     * The list is kept, not copied, and must hold at least the command name.
     */
    public ScriptCommandDescriptor(final List<String> commandLine) {
        Assert.notNull(commandLine);
        Assert.isTrue(!commandLine.isEmpty(), "command line should have at least one element");
        this.commandLine = commandLine;
    }

    public String getName() {
        // Lowercased so lookups match the lowercase command keys; arguments keep their case.
        return commandLine.get(0).toLowerCase();
    }

    /**
     * Returns a fresh array on each call, empty when only the name is present.
     */
    public String[] getArguments() {
        final List<String> arguments = commandLine.subList(1, commandLine.size());
        return arguments.toArray(new String[arguments.size()]);
    }

    public boolean hasArguments() {
        return commandLine.size() > 1;
    }

    @Override
    public String toString() {
        return getName() + " " + Arrays.toString(getArguments());
    }
}
