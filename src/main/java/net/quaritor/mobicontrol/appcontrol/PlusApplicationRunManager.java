/*
 * Stops an application by invoking a reflected method, given to the constructor, on the supplied
 * ActivityManager with the package name. Only IllegalAccessException and InvocationTargetException
 * are caught, logged and turned into false. The invoked method's return value is ignored, so true
 * means only that neither exception occurred.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

public class PlusApplicationRunManager implements ApplicationRunManager {

    private final Method forceStopPackageMethod;
    private final ActivityManager activityManager;
    private final Logger logger;

    public PlusApplicationRunManager(final Method forceStopPackageMethod, final ActivityManager activityManager, final Logger logger) {
        this.forceStopPackageMethod = forceStopPackageMethod;
        this.activityManager = activityManager;
        this.logger = logger;
    }


    @Override
    public boolean stopApplication(final String packageName) {
        boolean noErr = true;
        try {
            // The package name is passed as the single argument.
            forceStopPackageMethod.invoke(activityManager, packageName);
        } catch (IllegalAccessException e) {
            noErr = false;
            logger.error("Error killing package " + packageName, e);
        } catch (InvocationTargetException e) {
            noErr = false;
            logger.error("Error killing package " + packageName, e);
        }
        return noErr;
    }
}
