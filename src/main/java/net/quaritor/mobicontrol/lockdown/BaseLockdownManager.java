/*
 * Shared lockdown operations built on the platform's activity and package APIs. It starts and
 * detects the home screen, launches the kiosk screen after a history-clearing activity, opens the
 * agent's main screen, and switches notification-bar collapsing on or off, reading the collapse
 * choice from LockdownStorage. Subclasses reach the injected dependencies through the protected
 * getters and may override the system UI hooks.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.Main;

import org.jetbrains.annotations.NotNull;

public abstract class BaseLockdownManager implements LockdownManager {

    private final Context context;
    private final LockdownStorage lockdownStorage;
    private final PackageManager packageManager;
    private final RecentHistoryCleaner recentHistoryCleaner;
    private final ApplicationControlManager applicationControlManager;
    private final NotificationLockService notificationLockService;
    private final Logger logger;

    @Inject
    public BaseLockdownManager(@NotNull final Context contextIn,
                               @NotNull final LockdownStorage lockdownStorageIn,
                               @NotNull final PackageManager packageManagerIn,
                               @NotNull final RecentHistoryCleaner recentHistoryCleanerIn,
                               @NotNull final ApplicationControlManager applicationControlManagerIn,
                               @NotNull final NotificationLockService notificationLockServiceIn,
                               @NotNull final Logger loggerIn
                               ) {
        recentHistoryCleaner = recentHistoryCleanerIn;
        context = contextIn;
        lockdownStorage=lockdownStorageIn;
        packageManager = packageManagerIn;
        applicationControlManager = applicationControlManagerIn;
        notificationLockService = notificationLockServiceIn;
        logger=loggerIn;
    }

    public void enableLockdownActivities() { recentHistoryCleaner.enableLockdownActivities(); }

    public void disableLockdownActivities() {
        recentHistoryCleaner.disableLockdownActivities();
    }

    /**
     * Locking the system UI follows the stored preference: the notification bar is collapsed only
     * when storage asks to block status bar expansion, and otherwise it is left expandable.
     */
    public void disableSystemUi() {
        startLockdownNotificationService();
    }

    /**
     * Restoring the system UI always makes the bar expandable, whatever the stored preference.
     */
    public void enableSystemUi() {
        stopLockdownNotificationService();
    }

    public boolean isMobiControlDefaultHomeActivity()  {
        // Resolves the same HOME intent the system would use and reports true only when the chosen
        // activity belongs to this app's own package.
        final ResolveInfo resolveInfo =  packageManager.resolveActivity(getDefaultHomeActivityIntent(), 0);
        return getContext().getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    public void startDefaultHomeActivity(){
        final Intent intent = getDefaultHomeActivityIntent();
        context.startActivity(intent);
    }

    public void startLockdownActivity() throws LockDownException {
        clearHistoryAndStartKiosk();
    }

    public void startAgentActivity() {
        final Intent intent = new Intent(context, Main.class);
        // NEW_TASK lets the activity start from a Context that is not an activity, which the
        // platform otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void startKioskActivity() {
        logger.debug(String.format("[BaseLockdownManager][startKioskActivity] starting kiosk activity"));
        final Intent kioskIntent = new Intent(context, KioskActivity.class);
        kioskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Combined with NEW_TASK, MULTIPLE_TASK makes the platform start the kiosk in a new task
        // instead of bringing an existing one forward, and NO_ANIMATION suppresses the transition.
        kioskIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        kioskIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(kioskIntent);
    }

    protected Context getContext() {
        return context;
    }

    protected ApplicationControlManager getApplicationControlManager() {
        return applicationControlManager;
    }


    protected LockdownStorage getLockdownStorage() {
        return lockdownStorage;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected static Intent getDefaultHomeActivityIntent() {
        // A MAIN action with the HOME category targets whichever activity is set as the home
        // screen.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * The cleaning activity is started first and the kiosk last; if either activity cannot be
     * found, the platform's ActivityNotFoundException is wrapped in a LockDownException, and a
     * missing cleaning activity means the kiosk is never started.
     */
    protected void clearHistoryAndStartKiosk() throws LockDownException {
        logger.debug(String.format("[BaseLockdownManager][clearHistoryAndStartKiosk]"));
        final Intent cleaningIntent = RecentHistoryCleaner.getCleaningIntent(context);

        try {
            context.startActivity(cleaningIntent);
            startKioskActivity();
        } catch (ActivityNotFoundException e) {
            throw new LockDownException(e);
        }
    }

    private void stopLockdownNotificationService() {
        notificationLockService.uncollapseNotificationBar();
    }

    private void startLockdownNotificationService() {
        if (getLockdownStorage().shouldDisableStatusBarExpansion()) {
            notificationLockService.collapseNotificationBar();
        } else {
            notificationLockService.uncollapseNotificationBar();
        }
    }

}
