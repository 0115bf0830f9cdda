package net.quaritor.mobicontrol.customdata;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where one custom data value comes from: the reader's scheme, the file path and the reader's
 * parameters (from the URI's query).
 */
public class CustomDataConfig {
    private final String name;
    private final String scheme;
    private final String path;
    private final Map<String, String> parameters;

    public CustomDataConfig(@NotNull final String name, @Nullable final String scheme, @NotNull final String path,
                            @NotNull final Map<String, String> parameters) {
        Assert.notNull(name, "name parameter can't be null.");
        Assert.notNull(parameters, "parameters parameter can't be null.");
        this.name = name;
        this.scheme = scheme;
        this.path = path;
        this.parameters = new HashMap<>(parameters);
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    public String getParameter(final String parameterName) {
        return parameters.get(parameterName);
    }

    @Override
    public String toString() {
        return "CustomDataConfig{name='" + name + "', scheme='" + scheme + "', path='" + path + "', parameters=" + parameters + '}';
    }
}
