/*
 * Maps the status codes returned by the device LogManager calls to readable text for debug
 * messages.
 */
package net.quaritor.mobicontrol.logging;

import android.util.SparseArray;

import net.quaritor.mobicontrol.util.func.collections.Maps;

public final class MdmLogErrorResolver {
    static final SparseArray<String> ERROR_MAP = Maps.
            sparseArray(-4, "Invalid log level",
                    -3, "Invalid log type",
                    -6, "I/O error",
                    0, "Success",
                    -2, "Caller is not authorized admin on a device",
                    -1, "Unknown failure");

    private MdmLogErrorResolver() {
        // utility class
    }

    public static String decodeStatus(final int status) {
        // Codes not in the table fall back to the -1 entry, so an unlisted -5 decodes as "Unknown
        // failure".
        return ERROR_MAP.get(status, ERROR_MAP.get(-1));
    }
}
