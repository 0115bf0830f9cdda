/*
 * Reads the system keystore state by reflection on android.security.KeyStore. It first calls the
 * no-argument "test" method and maps its integer code. Only if "test" does not exist does it fall
 * back to "state" and map the returned name. Any other reflection failure is logged and results in
 * UNKNOWN.
 */
package net.quaritor.mobicontrol.device.security;

import android.security.KeyStore;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class KeyStoreStatusManager {
    private static final String TAG = "KeyStoreStatusManager";
    private final Logger logger;

    @Inject
    public KeyStoreStatusManager(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Only NoSuchMethodException triggers the fallback to "state". Invocation and access errors
     * stop at UNKNOWN, and any exception thrown by the fallback also ends in UNKNOWN.
     */
    public KeyStoreState readKeystoreStatus() {
        KeyStoreState status = KeyStoreState.UNKNOWN;
        try {
            status = readFromTestMethod();
        } catch (InvocationTargetException e) {
            logger.error("[%s][test] err=%s", TAG, e);
        } catch (NoSuchMethodException e) {
            try {
                status = readFromStateMethod();
            } catch (Exception e1) { //NOSONAR
                logger.error("[%s][state] err=%s", TAG, e1);
            }
        } catch (IllegalAccessException e) {
            logger.error("[%s] err=%s", TAG, e);
        }
        return status;
    }

    private KeyStoreState readFromTestMethod() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        KeyStoreState status = KeyStoreState.UNKNOWN;
        // The boxed result is unboxed to an int. Codes 1, 2 and 3 map to usable, storage-password
        // and device-password states, and any other code stays UNKNOWN.
        int result = (Integer) tryMethod("test");
        switch (result) {
            case 1:
                status = KeyStoreState.USABLE;
                break;
            case 2:
                status = KeyStoreState.REQUIRE_STORAGE_PASSWORD;
                break;
            case 3:
                status = KeyStoreState.REQUIRE_DEVICE_PASSWORD;
                break;
            default:
                break;
        }
        return status;
    }

    private KeyStoreState readFromStateMethod() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        //fallback via reflection to KeyStore#state when KeyStore#test is not available
        String resp = tryMethod("state").toString();

        // The name is compared exactly, so "LOCKED" maps to REQUIRE_STORAGE_PASSWORD. A name
        // outside the three listed gives UNKNOWN.
        return "UNLOCKED".equals(resp) ? KeyStoreState.USABLE
                : "LOCKED".equals(resp) ? KeyStoreState.REQUIRE_STORAGE_PASSWORD
                : "UNINITIALIZED".equals(resp) ? KeyStoreState.REQUIRE_DEVICE_PASSWORD
                : KeyStoreState.UNKNOWN;
    }

    /**
     * getMethod finds only public methods, including inherited ones, that take no parameters. The
     * method is then invoked on the object returned by KeyStore.getInstance().
     */
    private Object tryMethod(String methodName)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class keystoreClass = KeyStore.getInstance().getClass();
        Method testMethod = keystoreClass.getMethod(methodName);
        testMethod.setAccessible(true);
        return testMethod.invoke(KeyStore.getInstance());
    }
}
