/*
 * Hex digest strings that the release check compares the app's signature hash against; matching
 * either one counts.
 */
package net.quaritor.mobicontrol.signature;

public final class Constants {
    static final String REM_RELEASE_HASH_SIGNATURE = "9A2ABDCDE0CD0C93031B24E595709BE696FBF74F";
    public static final String SOTI_RELEASE_HASH_SIGNATURE = "38ACD18C795012FC5B86F487E2402B0E1FB29472";

    private Constants() {

    }
}
