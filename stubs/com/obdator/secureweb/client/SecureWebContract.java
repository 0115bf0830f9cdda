package com.obdator.secureweb.client;

/**
 * Stand-in for the web filter SDK's provider contract (com.obdator, outside code): the authority of
 * the browser's provider.
 */
final class SecureWebContract {
    private static String providerAuthority;

    private SecureWebContract() {
    }

    static void updateProviderAuthority(final String authority) {
        providerAuthority = authority;
    }
}
