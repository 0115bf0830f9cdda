/*
 * Carries the outcome of one script command: a result type, which decides success and whether the
 * script halts, plus an optional description. The ok and failed factories return shared OK and
 * FAILED instances, and equality looks only at the type.
 */
package net.quaritor.mobicontrol.script;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class represents the result of executing script command.
 */
public class CommandResult {

    /**
     * Both constants are built through fromResultType, so their description is the enum name, e.g.
     * "FAILED"; failed() and ok() return these same instances on every call.
     */
    public static final CommandResult FAILED = fromResultType(CommandResultType.FAILED);
    public static final CommandResult OK = fromResultType(CommandResultType.OK);

    private final String description;
    private final CommandResultType resultType;

    /**
     * description may be null, which hasDescription reports as false; fromResultType never
     * produces a null one.
     */
    public CommandResult(String description, CommandResultType resultType) {
        this.description = description;
        this.resultType = resultType;
    }

    public static CommandResult failed() {
        return FAILED;
    }

    public static CommandResult ok() {
        return OK;
    }

    public static CommandResult fromDescriptionAndResult(final String description, final CommandResultType resultType) {
        return new CommandResult(description, resultType);
    }

    public static CommandResult fromResultType(@NotNull final CommandResultType resultType) {
        return new CommandResult(resultType.toString(), resultType);
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean hasDescription() {
        return description != null;
    }

    /**
     * Only TERMINATED and ABORTED set this flag, which makes DefaultCommandExecutor return at once
     * and skip the remaining commands.
     */
    public boolean shouldStopExecution() {
        return resultType.isStopExecutionFlag();
    }

    public CommandResultType getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CommandResult");
        sb.append("{description='").append(description).append('\'');
        sb.append(", resultType=").append(resultType);
        sb.append('}');
        return sb.toString();
    }

    public boolean isSuccessful() {
        return resultType.isSuccessfulFlag();
    }

    /**
     * Two results with the same type but different descriptions are equal, e.g. failed() equals
     * fromDescriptionAndResult("disk full", FAILED).
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            result = false;
        } else {
            final CommandResult that = (CommandResult) o;

            if (resultType != that.resultType) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Hashes only the type, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return (resultType != null) ? resultType.hashCode() : 0;
    }
}
