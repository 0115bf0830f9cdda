/*
 * Keeps track of the packages installed under management and answers whether a package is on the
 * device. The managed list lives in memory and is loaded from the MdmInstalledApps preferences at
 * construction. It is written back only by commitManagedInstalledList, so callers must commit
 * after adding or removing for the change to last. Reading the stored list drops entries for
 * packages that are no longer installed, and a package-uninstalled bus message removes that
 * package and commits straight away.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation for ApplicationInstallationInfoManager
 */
@Subscriber
class DefaultInstallationInfoManager implements ApplicationInstallationInfoManager {

    private final MdmInstalledPreference mdmInstalledPreference;

    private final Context context;

    private final Logger logger;

    /**
     * In-memory copy of the managed list. It is also the lock that reads and edits synchronize on,
     * so concurrent callers see a consistent list.
     */
    private final List<String> managedAppsList;

    /**
     * Constructor
     * 
     * @param context
     *            current Context
     * @param logger
     *            logger
     */
    @Inject
    public DefaultInstallationInfoManager(@NotNull final Context context, @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        this.mdmInstalledPreference = new MdmInstalledPreference(context);
        this.managedAppsList = mdmInstalledPreference.read();
    }

    /**
     * @return {@link Context}
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return {@link Logger}
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * @return true if the managed installed list is empty
     */
    protected boolean isManagedInstalledListEmpty() {
        return managedAppsList.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicationInstalled(final String packageName) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case becomes false; a found package is also checked to carry the same name.
            return packageInfo.packageName.equals(packageName);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getManagedInstalledList() {
        List<String> list;
        synchronized (managedAppsList) {
            // Copies the list under the lock, so the caller can iterate over or change the result
            // without touching the shared list.
            list = new LinkedList<String>(managedAppsList);
        }
        // If the in-memory list is empty, the stored preferences are read again. So if every entry
        // has been removed but not committed, this still returns the stored entries that are
        // installed.
        if (list.isEmpty()) {
            list = mdmInstalledPreference.read();
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToManagedInstalledList(final String packageName) {
        logger.debug("Adding {%s} to managed installed list!", packageName);
        synchronized (managedAppsList) {
            // Duplicates are skipped, so adding the same package twice stores it only once.
            if (!managedAppsList.contains(packageName)) {
                managedAppsList.add(packageName);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFromManagedInstalledList(final String packageName) {
        logger.debug("Removing {%s} from managed installed list!", packageName);
        synchronized (managedAppsList) {
            if (managedAppsList.contains(packageName)) {
                managedAppsList.remove(packageName);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commitManagedInstalledList() {
        // Saves a snapshot of the current list through the preference; until this runs, adds and
        // removes exist only in memory.
        mdmInstalledPreference.write(new ArrayList<String>(managedAppsList));
    }

    /**
     * Catch package uninstalled event and remove from managed app list
     * 
     * @param message
     *            message
     */
    @Subscribe(@To(action = "", value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public void onPackageUninstalled(final Message message) {
        // The package name comes from the "package" extra of the message.
        final String packageName = message.getExtraData().getString("package");
        final List<String> managedAppList = getManagedInstalledList();
        if (!managedAppList.isEmpty()) {
            // A removal is committed at once so the stored list matches memory; a package that was
            // never managed changes neither list.
            if (managedAppList.contains(packageName)) {
                removeFromManagedInstalledList(packageName);
                commitManagedInstalledList();
            }
        }
    }

    /**
     * MDM installed app list preferences
     */
    private final class MdmInstalledPreference extends BaseListedItemsPreference {
        /**
         * Constructor
         * 
         * @param context
         *            current Android context
         */
        protected MdmInstalledPreference(@NotNull final Context context) {
            super(context, "MdmInstalledApps");
        }

        /**
         * {@inheritDoc}
         */
        @NotNull
        @Override
        public synchronized List<String> read() {
            final SharedPreferences sharedPreferences = getSharedPreferences();
            // Stored layout is an integer under List_Count plus keys List_Item0, List_Item1 and so
            // on; a missing count reads as 0 and gives an empty list.
            final int count = sharedPreferences.getInt("List_Count", 0);

            final List<String> result = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                final String value = sharedPreferences.getString("List_Item" + i, "");
                // Entries for packages no longer installed are left out, so with three stored
                // items of which one was uninstalled, the result holds two.
                if (isApplicationInstalled(value)) {
                    result.add(value);
                }
            }
            return result;
        }
    }
}
