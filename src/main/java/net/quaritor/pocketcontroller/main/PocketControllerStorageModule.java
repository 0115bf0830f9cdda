package net.quaritor.pocketcontroller.main;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.storage.BaseStorageModule;
import net.quaritor.mobicontrol.storage.StoragePath;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelperLifecycleListener;
import net.quaritor.mobicontrol.storage.helper.DefaultSQLiteOpenHelper;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The settings database of the app.
 */
public class PocketControllerStorageModule extends BaseStorageModule {

    private final Context context;

    public PocketControllerStorageModule(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(String.class).annotatedWith(StoragePath.class).toInstance(context.getDatabasePath("settings").getParent());
        bind(SQLiteOpenHelper.class).to(DefaultSQLiteOpenHelper.class).in(Singleton.class);
        // Created with the injector, so it is subscribed before the startup message opens the database.
        bind(DatabaseHelperLifecycleListener.class).asEagerSingleton();
    }
}
