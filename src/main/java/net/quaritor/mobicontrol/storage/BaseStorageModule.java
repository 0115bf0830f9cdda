/*
 * Holds the storage bindings shared by the storage modules: the database name and schema version
 * read by Android30SQLiteOpenHelper, singleton database helpers, and a map of version-step upgrade
 * handlers.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.storage.helper.DefaultDatabaseHelper;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgrade;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgradeHandler;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgradeHandler6to7;

public abstract class BaseStorageModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(StorageName.class).toInstance("settings");

        bind(Integer.class).annotatedWith(StorageVersion.class).toInstance(11);

        bind(DatabaseHelper.class).to(DefaultDatabaseHelper.class).in(Singleton.class);

        bind(DatabaseBackupManager.class).in(Singleton.class);
        bind(DatabaseUpgradeHelper.class).in(Singleton.class);

        // Each DbUpgrade step key maps to its handler in the multibound map; only the 6 to 7 step
        // has a handler here.
        MapBinder.newMapBinder(binder(), DbUpgrade.class, DbUpgradeHandler.class)
                .addBinding(DbUpgrade.versionStep(6, 7)).to(DbUpgradeHandler6to7.class);
    }
}
