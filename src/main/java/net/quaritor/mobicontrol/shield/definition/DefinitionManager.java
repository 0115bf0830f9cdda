/*
 * Downloads antivirus definitions through the obdator engine and reads the installed definitions
 * version from the engine's preferences. update() hands the download to the injected Executor as a
 * task. When the task succeeds, it stores the current time in DefinitionStorage, where
 * DefinitionItem later reads it as the last update date.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class DefinitionManager {

    private final DefinitionStorage definitionStorage;
    private final Executor executor;
    private final Context context;
    private final Logger logger;

    @Inject
    public DefinitionManager(DefinitionStorage definitionStorage, Executor executor, Context context, Logger logger) {
        this.definitionStorage = definitionStorage;
        this.executor = executor;
        this.context = context;
        this.logger = logger;
    }

    protected String getDefinitionsVersion() {
        // Reads the version stored under PREF_DEFINITIONS_FILE_VERSION, falling back to the empty
        // string given as the default when nothing is stored.
        return AppPreferencesEngine.getStringPreference(context, "PREF_DEFINITIONS_FILE_VERSION", "");
    }

    public void update() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Definitions.updateDefinitions(context);
                    // This line is reached only when updateDefinitions returns normally, so a
                    // failed download leaves the previous last-update date unchanged.
                    definitionStorage.updateLastDefinitionsUpdateDate(new Date());
                } catch (NullPointerException e) {
                    // Null pointer, I/O and corrupt-file failures are only logged. None of them is
                    // rethrown, so they do not reach the code that queued this task.
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                } catch (IOException e) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                } catch (Definitions.WRDefinitionsFileCorrupt e) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                }
            }
        });
    }

}
