/*
 * Stand-in for the platform's hidden credential keystore (android.security.KeyStore of older
 * platforms), which the current platform no longer has. The agent reads its state by reflection.
 * It keeps the credential password in memory: uninitialized until a password is set, then locked
 * or unlocked.
 */
package android.security;

public class KeyStore {

    public enum State { UNLOCKED, LOCKED, UNINITIALIZED }

    private static final KeyStore INSTANCE = new KeyStore();

    private String password;
    private boolean unlocked;

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public synchronized State state() {
        return password == null ? State.UNINITIALIZED : unlocked ? State.UNLOCKED : State.LOCKED;
    }

    /**
     * Sets the password on a new store, otherwise unlocks when it matches.
     */
    public synchronized boolean unlock(final String secret) {
        if (password == null) {
            password = secret;
        }
        unlocked = password.equals(secret);
        return unlocked;
    }

    public synchronized void lock() {
        unlocked = false;
    }
}
