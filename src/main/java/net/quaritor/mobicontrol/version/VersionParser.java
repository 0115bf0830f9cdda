package net.quaritor.mobicontrol.version;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.ParseUtils;

/**
 * Reads a {@link Version} from text such as "2.4" or "5_1".
 */
public final class VersionParser {

    private VersionParser() {
    }

    /**
     * @param separator regular expression between the chunks. Reading stops at the first chunk that
     *                  is not a number; null or empty text gives 0.0.0.0.
     */
    public static Version parse(final String version, final String separator) {
        final List<Integer> chunks = new ArrayList<>();
        if (version != null) {
            for (final String chunk : version.trim().split(separator)) {
                final com.google.common.base.Optional<Integer> value = ParseUtils.parseInteger(chunk);
                if (!value.isPresent()) {
                    break;
                }
                chunks.add(value.get());
            }
        }
        return Version.fromList(chunks);
    }
}
