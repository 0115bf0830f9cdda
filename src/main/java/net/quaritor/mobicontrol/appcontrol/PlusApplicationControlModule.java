package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Provides;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * An agent signed with the platform key: reaches the hidden package and activity manager calls.
 */
@Id("appcontrol")
@PlatformSignatureRequired
public class PlusApplicationControlModule extends MdmApplicationControlModule {

    @Override
    protected void configureManagers() {
        bind(ApplicationManager.class).to(PlusApplicationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(Singleton.class);
        bind(ApplicationInstallationManager.class).to(PlusApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(PlusApplicationLockManager.class).in(Singleton.class);
        bind(BaseApplicationWhitelistManager.class).to(EnterpriseApplicationWhitelistManager.class).in(Singleton.class);
        bind(PlusApplicationInstallationBlocker.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    ApplicationRunManager provideApplicationRunManager(final ActivityManager activityManager, final Logger logger) {
        try {
            return new PlusApplicationRunManager(ActivityManager.class.getMethod("forceStopPackage", String.class), activityManager, logger);
        } catch (final NoSuchMethodException e) {
            logger.warn("[PlusApplicationControlModule][provideApplicationRunManager] - no forceStopPackage, applications can't be stopped", e);
            return new NullApplicationRunManager();
        }
    }
}
