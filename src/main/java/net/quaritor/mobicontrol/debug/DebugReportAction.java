/*
 * Status values of a debug report, with lookups by name or by ordinal that yield absent rather
 * than failing.
 */
package net.quaritor.mobicontrol.debug;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DebugReportAction {
    REPORT_SENDING, REPORT_SENT, REPORT_FAILED;

    @NotNull
    public static Optional<DebugReportAction> forName(@Nullable final String name) {
        return EnumUtils.forName(DebugReportAction.class, name);
    }

    @NotNull
    public static Optional<DebugReportAction> from(final int ordinal) {
        // Out-of-range ordinals give absent instead of an exception: from(1) gives REPORT_SENT,
        // from(3) or from(-1) gives absent.
        return ordinal > -1 && ordinal < values().length ? Optional.of(values()[ordinal]) : Optional.<DebugReportAction>absent();
    }

}
