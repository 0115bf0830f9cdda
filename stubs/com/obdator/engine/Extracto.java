package com.obdator.engine;

/**
 * Stand-in for the engine SDK's signature reader (com.obdator, outside code): the stand-in's
 * definitions keep their signatures as they are, so there is nothing to undo.
 */
final class Extracto {

    private Extracto() {
    }

    static String defunkify(final String rawData) {
        return rawData;
    }
}
