/*
 * Guice module, registered under its module id, that binds SQLiteOpenHelper to
 * DefaultSQLiteOpenHelper as a singleton, so every injected DefaultDatabaseHelper shares one open
 * helper.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

@Id("storage-sqliteopenhelper")
public class DefaultSQLiteOpenHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SQLiteOpenHelper.class).to(DefaultSQLiteOpenHelper.class).in(Singleton.class);
    }
}
