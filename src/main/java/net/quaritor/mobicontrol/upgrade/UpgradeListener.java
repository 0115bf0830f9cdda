/*
 * Runs a one-shot script saved for after an agent upgrade. When the startup lifecycle message
 * arrives, it reads the script from the "PostUpdateScript" settings section, parses it and
 * executes it, then deletes the section. Deletion is in a finally block, so a failing script is
 * still removed and will not be found again on the next start.
 */
package net.quaritor.mobicontrol.upgrade;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Class implements functionality that will execute a script after agent upgrade.
 */
@Subscriber
public class UpgradeListener {

    /**
     * Settings section that holds the script; the whole section is deleted after each run.
     */
    private static final String POST_UPDATE_SECTION = "PostUpdateScript";

    private static final String KEY = "script";

    private final SettingsStorage settingsStorage;
    private final CommandExecutor commandExecutor;
    private final ScriptParser scriptParser;
    private final Logger logger;

    @Inject
    public UpgradeListener(SettingsStorage settingsStorage, CommandExecutor commandExecutor, ScriptParser scriptParser, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.commandExecutor = commandExecutor;
        this.scriptParser = scriptParser;
        this.logger = logger;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.startup"))
    protected void onStartAfterUpgrade() {
        try {
            // A missing value becomes an empty script, which is still parsed and executed.
            String script = settingsStorage.getValue(StorageKey.forSectionAndKey(POST_UPDATE_SECTION, KEY)).getString().or("");
            logger.debug("[UpgradeListener][onStartAfterUpgrade] got upgrade script: %s", script);
            // Runs synchronously; an exception skips the "finished" log after the section is
            // cleared.
            commandExecutor.execute(scriptParser.parse(script), null);
        } finally {
            logger.debug("[UpgradeListener][onStartAfterUpgrade] clear section");
            settingsStorage.deleteSection(POST_UPDATE_SECTION);
        }

        logger.debug("[UpgradeListener][onStartAfterUpgrade] finished");
    }

}
