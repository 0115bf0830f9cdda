package net.quaritor.pocketcontroller.appinfo;

import android.app.ActivityManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.appcontrol.ApplicationRunManager;
import net.quaritor.mobicontrol.appcontrol.NullApplicationRunManager;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationRunManager;
import net.quaritor.mobicontrol.logging.Logger;

public class ApplicationRunManagerProvider implements Provider<ApplicationRunManager> {
    private final Context context;
    private Logger logger;

    @Inject
    public ApplicationRunManagerProvider(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public ApplicationRunManager get() {
        ApplicationRunManager appcontrol;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            Method forceStopPackageMethod = activityManager.getClass().getMethod("forceStopPackage", String.class);
            appcontrol = new PlusApplicationRunManager(forceStopPackageMethod, activityManager, logger);
        } catch (NoSuchMethodException e) {
            logger.warn("Failed to create application control manager. Falling back to null application control manager.", e);
            appcontrol = new NullApplicationRunManager();
        }
        return appcontrol;
    }
}
