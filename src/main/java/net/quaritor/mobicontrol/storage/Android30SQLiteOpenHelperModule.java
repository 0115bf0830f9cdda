package net.quaritor.mobicontrol.storage;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * SQLiteOpenHelper Module for API level 11 (Android 3.0) and above.
 * In order to initialize and inject this module, an instance of {@link StorageModule}
 * should have been created with the rest of the storage dependencies.
 *
 * @see StorageModule
 */
@CompatiblePlatform(min = Build.VERSION_CODES.HONEYCOMB)
@Id("storage-sqliteopenhelper")
public class Android30SQLiteOpenHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singletons, so the whole app shares one open helper and one corruption handler. The
        // helper's constructor receives the handler bound below.
        bind(SQLiteOpenHelper.class).to(Android30SQLiteOpenHelper.class).in(Singleton.class);
        bind(DatabaseErrorHandler.class).to(Android30DatabaseErrorHandler.class).in(Singleton.class);
    }
}
