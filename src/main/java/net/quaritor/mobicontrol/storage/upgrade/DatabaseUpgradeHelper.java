package net.quaritor.mobicontrol.storage.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageRuntimeException;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the database from its asset script and runs the upgrade handlers, one version step at a
 * time.
 */
public class DatabaseUpgradeHelper {
    private static final String STATEMENT_SEPARATOR = ";";
    private static final String COMMENT_PREFIX = "--";

    private final Logger logger;
    private final Map<DbUpgrade, DbUpgradeHandler> upgradeHandlers;
    private final String databaseName;
    private final Context context;

    @Inject
    public DatabaseUpgradeHelper(@NotNull final Logger logger, @NotNull final Map<DbUpgrade, DbUpgradeHandler> upgradeHandlers,
                                 @StorageName final String databaseName, @NotNull final Context context) {
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(upgradeHandlers, "upgradeHandlers parameter can't be null.");
        this.logger = logger;
        this.upgradeHandlers = upgradeHandlers;
        this.databaseName = databaseName;
        this.context = context;
    }

    /**
     * Runs the create script "&lt;name&gt;_create.sql", then the handlers from version 1 up.
     */
    public void onCreate(final SQLiteDatabase db, final int version) {
        executeMigrationScript(db, databaseName + "_create.sql");
        onUpgrade(db, 1, version);
    }

    /**
     * Runs, in order, the handler of each step from oldVersion to newVersion that has one.
     */
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        for (int version = oldVersion; version < newVersion; version++) {
            final DbUpgradeHandler handler = upgradeHandlers.get(DbUpgrade.versionStep(version, version + 1));
            if (handler != null) {
                logger.info("[DatabaseUpgradeHelper][onUpgrade] - upgrading %s from %d to %d", databaseName, version, version + 1);
                handler.onUpgrade(db, version, version + 1);
            }
        }
    }

    /**
     * Executes the statements of an asset script, separated by ';'; lines starting with "--" are
     * comments.
     */
    public void executeMigrationScript(final SQLiteDatabase db, final String assetName) {
        logger.info("[DatabaseUpgradeHelper][executeMigrationScript] - running %s", assetName);
        final StringBuilder script = new StringBuilder();
        for (final String line : readAsset(assetName).split("\n")) {
            if (!line.trim().startsWith(COMMENT_PREFIX)) {
                script.append(line).append('\n');
            }
        }
        for (final String statement : script.toString().split(STATEMENT_SEPARATOR)) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement.trim());
            }
        }
    }

    private String readAsset(final String assetName) {
        try (InputStream input = context.getAssets().open(assetName)) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            throw new StorageRuntimeException("Failed to read migration script " + assetName, e);
        }
    }
}
