/*
 * Extends the shared storage bindings with the directory that holds the settings database and with
 * singleton lifecycle and upgrade listeners; it needs an Android context to resolve that
 * directory.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelperLifecycleListener;
import net.quaritor.mobicontrol.upgrade.UpgradeListener;

@Id("storage")
public class StorageModule extends BaseStorageModule {

    private final Context context;

    public StorageModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();

        // Binds the parent of the settings database path, so StoragePath names a directory rather
        // than the file.
        bind(String.class).annotatedWith(StoragePath.class)
                .toInstance(context.getDatabasePath("settings").getParent());

        bind(DatabaseHelperLifecycleListener.class).in(Singleton.class);
        bind(UpgradeListener.class).in(Singleton.class);
    }
}
