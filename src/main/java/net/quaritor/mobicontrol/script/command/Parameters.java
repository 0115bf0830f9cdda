/*
 * Splits a script's argument array into named and positional parameters once, at construction. It
 * exposes read-only views of both, plus the raw list. An argument with a colon after its first
 * character becomes a name/value pair, and quotes are removed from the value. Every other argument
 * becomes a positional value with quotes removed.
 */
package net.quaritor.mobicontrol.script.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.StringUtils;

public class Parameters {
    private final List<String> params;
    private final Map<String, String> namedParameters;
    private final List<String> positionalParameters;

    public Parameters(String[] parameters) {
        // The raw list keeps the arguments unchanged, quotes included. Arrays.asList wraps the
        // array rather than copying it.
        this.params = Collections.unmodifiableList(Arrays.asList(parameters));

        Map<String, String> localNamedParams = new HashMap<>();
        List<String> localPositionalParams = new ArrayList<>();

        for(String parameter : parameters) {
            int semiPos = parameter.indexOf(':');
            // semiPos > 0 excludes a leading colon, so ":x" is positional. "a:b:c" gives name "a"
            // and value "b:c", because only the first colon splits. A repeated name keeps its last
            // value.
            if(semiPos > 0) {
                localNamedParams.put(parameter.substring(0, semiPos), StringUtils.removeQuotes(parameter.substring(semiPos + 1, parameter.length())));
            } else {
                localPositionalParams.add(StringUtils.removeQuotes(parameter));
            }
        }
        this.namedParameters = Collections.unmodifiableMap(localNamedParams);
        this.positionalParameters = Collections.unmodifiableList(localPositionalParams);
    }

    public Map<String, String> named() {
        return namedParameters;
    }

    public List<String> positional() {
        return positionalParameters;
    }

    /**
     * The index counts positional values only. In {"n:1","x"}, get(0) is "x", and an index out of
     * range throws IndexOutOfBoundsException.
     */
    public String get(int index) {
        return positionalParameters.get(index);
    }

    public List<String> all() {
        return params;
    }
}
