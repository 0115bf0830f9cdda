/*
 * Script command that edits the blacklist profile named after the command itself. The first
 * argument picks an action and is matched case-insensitively, and the remaining arguments are the
 * component names it works on. Every edit reads the profile from the PollingBlacklistProcessor,
 * changes it and hands it back through applyProfile, which the comments mark as the persist/apply
 * step.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

public class ManualBlacklistCommand implements ScriptCommand {

    public static final String NAME = "manualblacklist";

    private static final String ON = "on";
    private static final String OFF = "off";
    private static final String ADD = "add";
    private static final String REMOVE = "remove";
    private static final String LIST = "list";
    private static final String RESET = "reset";
    private static final String ADDALLOWED_ACTIVITIES = "addallowed";
    private static final String REMOVEALLOWED_ACTIVITIES = "removeallowed";

    private final PollingBlacklistProcessor pollingBlacklistProcessor;

    private final Logger logger;

    @Inject
    public ManualBlacklistCommand(final Logger logger, final PollingBlacklistProcessor pollingBlacklistProcessor) {
        this.logger = logger;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
    }

    /**
     * Logs the call and delegates to doProcess, which does all argument checking.
     */
    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("executing %s %s command..", NAME, arguments);

        return doProcess(arguments);
    }

    private CommandResult doProcess(final String[] args) {
        final CommandResult result;
        // With no arguments the command fails; otherwise it reports ok even when the action word
        // matches none of the branches below.
        if (args.length < 1) {
            logger.error("not enough parameters for %s: %s", NAME, args);
            result = CommandResult.failed();
        } else {
            // Locale.ENGLISH keeps lower-casing independent of the device locale, so for example
            // ON still matches on.
            final String controlParameter = args[0].toLowerCase(Locale.ENGLISH);

            if (ON.equals(controlParameter)) {
                turnOnApplicationBlacklist();
            } else if (OFF.equals(controlParameter)) {
                turnOffApplicationBlacklist();
            } else if (ADD.equals(controlParameter)) {
                addBlacklistedPackages(args);
            } else if (REMOVE.equals(controlParameter)) {
                removeBlacklistedPackages(args);
            } else if (LIST.equals(controlParameter)) {
                logBlacklistedPackages();
            } else if (RESET.equals(controlParameter)) {
                resetBlacklist();
            } else if (ADDALLOWED_ACTIVITIES.equals(controlParameter)) {
                addAllowedActivity(args);
            } else if (REMOVEALLOWED_ACTIVITIES.equals(controlParameter)) {
                removeAllowedActivity(args);
            }
            logger.debug("completed %s command", NAME);

            result = CommandResult.ok();
        }
        return result;
    }

    /**
     * Clears the processor's state first and then applies the profile disabled, so blocking is
     * left turned off after a reset.
     */
    private void resetBlacklist() {
        pollingBlacklistProcessor.reset();
        turnOffApplicationBlacklist();
    }

    private void logBlacklistedPackages() {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        // Joins the blocked components with commas; the list is only logged, and nothing is
        // returned to the caller.
        logger.info("Blacklisted packages: " + StringUtils.joinAppendLast(profile.getBlockedComponents(), ","));
    }

    /**
     * Only the enabled flag changes; the blocked and allowed lists in the profile are kept.
     */
    private void turnOnApplicationBlacklist() {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        profile.setEnabled(true);
        pollingBlacklistProcessor.applyProfile(profile);
        logger.debug("Application Black List turned On");
    }

    /**
     * Reads, disables and reapplies the profile; this is also the last step of resetBlacklist.
     */
    private void turnOffApplicationBlacklist() {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        profile.setEnabled(false);
        pollingBlacklistProcessor.applyProfile(profile);
        logger.debug("Application Black List turned Off");
    }

    private void addBlacklistedPackages(final String[] args) {
        logger.debug("Adding to the Black list packages: args.length[%d]", args.length);
        addToBlacklist(args);
    }

    private void removeBlacklistedPackages(final String[] args) {
        logger.debug("Removing from the Black list packages: args.length[%d]", args.length);
        removeFromBlacklist(args);
    }

    /**
     * Index 0 is the action word, so names start at 1; e.g. the arguments add, com.a, com.b add
     * two entries. applyProfile runs even when no names follow.
     */
    private void addToBlacklist(final String[] args) {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        final int len = args.length;

        for (int i = 1; i < len; ++i) {
            profile.addBlockedComponent(args[i]);
        }
        // persist/apply modifications
        pollingBlacklistProcessor.applyProfile(profile);
    }

    /**
     * Same shape as addToBlacklist: every name after the action word is removed, then the whole
     * profile is applied again.
     */
    private void removeFromBlacklist(final String[] args) {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        final int len = args.length;
        for (int i = 1; i < len; ++i) {
            profile.removeBlockedComponent(args[i]);
        }
        // persist/apply modifications
        pollingBlacklistProcessor.applyProfile(profile);
    }

    /**
     * Adds each name after the action word as an allowed component, then applies the profile.
     */
    private void addAllowedActivity(final String[] args) {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        final int len = args.length;
        for (int i = 1; i < len; ++i) {
            profile.addAllowedComponents(args[i]);
        }
        // persist/apply modifications
        pollingBlacklistProcessor.applyProfile(profile);
    }

    /**
     * Removes each named allowed component and applies the profile, mirroring addAllowedActivity.
     */
    private void removeAllowedActivity(final String[] args) {
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(NAME);
        final int len = args.length;
        for (int i = 1; i < len; ++i) {
            profile.removeAllowedComponent(args[i]);
        }
        // persist/apply modifications
        pollingBlacklistProcessor.applyProfile(profile);
    }

}
