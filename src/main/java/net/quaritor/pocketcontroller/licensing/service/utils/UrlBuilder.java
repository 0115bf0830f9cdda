package net.quaritor.pocketcontroller.licensing.service.utils;

/**
 * Builds a service method address: "base/method/". The trailing slash is what the transport
 * simulator's hooks match on.
 */
public final class UrlBuilder {

    private static final String SEPARATOR = "/";

    private UrlBuilder() {
    }

    public static String build(final String baseUrl, final String method) {
        final String base = baseUrl.endsWith(SEPARATOR) ? baseUrl : baseUrl + SEPARATOR;
        return base + method + SEPARATOR;
    }
}
