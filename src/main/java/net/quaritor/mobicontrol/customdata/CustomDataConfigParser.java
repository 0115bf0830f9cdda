/*
 * Turns a stored custom data URI into a CustomDataConfig of scheme, path and query parameters. The
 * raw text is first patched so java.net.URI accepts it. Host and path are then joined into one
 * path, and the query is split on '&' and '='. A URI syntax error or a missing query becomes a
 * CustomDataParserException.
 */
package net.quaritor.mobicontrol.customdata;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomDataConfigParser {

    /**
     * A regex character class, because String.split takes a regular expression.
     */
    private static final String PARAMETER_SEPARATOR = "[&]";
    private static final String NAME_VALUE_SEPARATOR = "=";

    @NotNull
    public CustomDataConfig parse(@NotNull String name, @NotNull String uriRaw) throws CustomDataParserException {
        try {
            final URI uri = new URI(encoder(uriRaw));

            final String scheme = uri.getScheme();
            final String path = "/" + uri.getHost() + uri.getPath();

            final Map<String, String> mapValue = parse(getQuery(uri));

            return new CustomDataConfig(name, scheme, path, mapValue);
        } catch (URISyntaxException e) {
            throw new CustomDataParserException("Unable to parse custom data URI " + uriRaw, e);
        }
    }

    private String encoder(String uriRaw) {
        return uriRaw.replace("///","//")
                .replace(" ","%20")
                .replace("<","%3C")
                .replace(">","%3E")
                .replace("|","%7C");
    }

    private Map<String, String> parse(@NotNull String query) throws CustomDataParserException {
        // A URI with neither query nor fragment has no parameters, and that is reported as a parse
        // error.
        if (query == null) {
            throw new CustomDataParserException("Query can not be null!!");
        }

        final Map<String, String> map = new HashMap<>();
        final String[] parameters = query.split(PARAMETER_SEPARATOR);
        for (String field : parameters) {
            // A duplicate name keeps its last value. A part with no '=', or one starting with '=',
            // is stored under the name "".
            map.put(getName(field), getValue(field));
        }

        return map;
    }

    private String getName(String parameter) {
        final int idx = parameter.indexOf(NAME_VALUE_SEPARATOR);
        return idx > 0 ? parameter.substring(0, idx) : "";
    }

    private String getValue(String parameter) {
        final int idx = parameter.indexOf(NAME_VALUE_SEPARATOR);
        // Only the first '=' splits, so "a=b=c" gives the value "b=c".
        return idx > 0 ? parameter.substring(idx + 1, parameter.length()) : "";
    }
    
    // A '#' inside the query is split off as a fragment by URI, so join it back
    @Nullable
    private String getQuery(URI uri) {
	   String query = uri.getQuery();
	   final String fragment = uri.getFragment();

	   if (fragment != null) {
	       	query = String.format("%s#%s", query, fragment);
	   }

	   return query;
    }
}
