/*
 * Handles a script command that turns kiosk lockdown on or off. execute checks the argument count,
 * and when the first argument is "kiosk" it passes the second argument to processNotifyKiosk. Any
 * other first argument does nothing and returns ok. processNotifyKiosk first leaves admin mode if
 * it is active. Then "on" marks lockdown enabled in storage and asks the processor to apply it,
 * and "off" asks the processor to roll back. LockDownException and FeatureProcessorException are
 * logged and become a failed result instead of propagating.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.LockDownException;
import net.quaritor.mobicontrol.lockdown.LockdownProcessor;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;

public class EnableDisableLockdown implements ScriptCommand {

    public static final String NAME = "notify";
    /**
     * Value of the first argument that selects the kiosk branch. It is matched case-sensitively
     * with equals, so "Kiosk" does not select it.
     */
    private static final String KIOSK = "kiosk";

    private final Logger logger;
    private final Environment environment;
    private final LockdownProcessor lockdownProcessor;
    private final LockdownStorage lockdownStorage;
    private final AdminModeDirector adminModeDirector;

    @Inject
    EnableDisableLockdown(Logger logger, Environment environment, AdminModeDirector adminModeDirector, LockdownProcessor lockdownProcessor, LockdownStorage lockdownStorage) {
        this.adminModeDirector = adminModeDirector;
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(environment, "environment parameter can't be null.");
        Assert.notNull(lockdownProcessor, "lockdownProcessor parameter can't be null.");
        this.lockdownProcessor = lockdownProcessor;
        this.logger = logger;
        this.environment = environment;
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // An empty array fails here, before arguments[0] is read.
        if (arguments.length < 1) {
            logger.error("too few arguments. args count[%d] ", arguments.length);
            return CommandResult.failed();
        }

        String alias = arguments[0];
        try {
            if (KIOSK.equals(alias)) {
                // "kiosk" given without an on/off value fails instead of reading a missing
                // arguments[1].
                if (arguments.length < 2) {
                    logger.error("too few arguments. args count[%d] ", arguments.length);
                    return CommandResult.failed();
                }
                return processNotifyKiosk(arguments[1]);
            }
        } catch (LockDownException e) {
            logger.error("Failed processing kiosk, err=%s", e);
            return CommandResult.failed();
        } catch (FeatureProcessorException e) {
            logger.error("Feature is not supported", e);
            return CommandResult.failed();
        }
        // Reached for any first argument other than "kiosk". Nothing is changed, yet the result is
        // ok.
        return CommandResult.ok();

    }

    private CommandResult processNotifyKiosk(String arg) throws LockDownException, FeatureProcessorException {
        logger.info("[EnableDisableLockdown][processNotifyKiosk]Notify kiosk app. Folder [%s]", environment.getAppDataKioskFolder());
        // This runs before the on/off value is checked, so even a bad value such as "maybe" leaves
        // admin mode.
        enterUserMode();

        // The comparison ignores case, so "ON", "On" and "on" all take this branch.
        if ("on".equalsIgnoreCase(arg)) {
            logger.debug("[EnableDisableLockdown][processNotifyKiosk] starting on option...");
            // Without a kiosk section in storage the command fails before the enabled flag is
            // touched.
            if (!lockdownStorage.isKioskSectionExists()) {
                return CommandResult.FAILED;
            }
            logger.debug("[EnableDisableLockdown][processNotifyKiosk] enabling lockdown...");
            // The enabled flag is written first, and then the processor is asked to apply.
            lockdownStorage.setLockdownEnabled(true);
            lockdownProcessor.apply();

        } else if ("off".equalsIgnoreCase(arg)) {
            // "off" does not clear the stored enabled flag here. It only asks the processor to
            // roll back.
            lockdownProcessor.rollback();
        } else {
            logger.error("bad notify kiosk argument: %s", arg);
            return CommandResult.failed();
        }
        return CommandResult.ok();
    }

    /**
     * Switches to user mode only when admin mode is currently on, so a call made in user mode
     * changes nothing.
     */
    private void enterUserMode() {
        if (adminModeDirector.isAdminMode()) {
            adminModeDirector.enterUserMode();
        }
    }


}
