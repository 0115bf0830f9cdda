/*
 * Builds the out-of-contact policy from settings section "AdvSec". A count key says how many
 * numbered entries (AdvAction1, AdvAction2, ...) to read, each entry is parsed into an
 * EventConfiguration, and entries that fail to parse are dropped. getPolicy rereads storage on
 * every call. clean first deletes the script files named by the current policy and only then drops
 * the whole section, because those file names can only be found while the entries still exist.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.FileUtils;

public class GenericOutOfContactPolicySettingsStorage implements OutOfContactPolicySettingsStorage
{
    public static final String SECTION_OUT_OF_CONTACT = "AdvSec";

    public static final String KEY_NAME_ADVACTION = "AdvAction";

    public static final String KEY_NAME_ADVACTION_COUNT = "AdvActionCount";

    @VisibleForTesting
    static final StorageKey ADVACTION_COUNT_KEY = StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION_COUNT);

    private final SettingsStorage settingsStorage;

    private final Logger logger;

    private final Environment environment;

    @Inject
    public GenericOutOfContactPolicySettingsStorage(SettingsStorage settingsStorage, Environment environment, Logger logger)
    {
        this.settingsStorage = settingsStorage;
        this.environment = environment;
        this.logger = logger;
    }

    /**
     * Returns null instead of throwing on a malformed entry. Example: "x|30,10|y|run.cmd" splits
     * into four tokens; the second gives 30 and 10, and the last gives run.cmd. An empty string, a
     * missing second token, a missing comma or a non-numeric time each throws inside the try and
     * yields null.
     */
    private EventConfiguration fromString(String advancedAction)
    {
        EventConfiguration configuration = null;
        final long maxTimeDisconnected,periodForRepeats;
        final String scriptName;
        try
        {
            // advancedAction: ...|maxTimeDisconnected,periodForRepeats|...|scriptName
            final String[] tokens = advancedAction.split("\\|");
            final String[] tokensWithPeriods = tokens[1].split(",");
            maxTimeDisconnected = Long.parseLong(tokensWithPeriods[0]);
            periodForRepeats = Long.parseLong(tokensWithPeriods[1]);
            scriptName = tokens[tokens.length - 1];
        }
        catch (Exception e)
        {
            return configuration;
        }
        configuration = new EventConfiguration(maxTimeDisconnected, periodForRepeats, scriptName);
        return configuration;
    }

    private List<EventConfiguration> getEventConfigurations()
    {
        final List<EventConfiguration> listOut = new ArrayList<EventConfiguration>();
        // A missing count reads as 0, which gives an empty list and so an inactive policy.
        final int numberAdvancedActions = settingsStorage.getValue(ADVACTION_COUNT_KEY).getInteger().or(0);
        logger.debug("OutOfContact: received %s 'advanced actions' from DS, parsing..", numberAdvancedActions);

        // Entry numbers are 1-based, so a count of 3 reads AdvAction1 to AdvAction3. An absent
        // entry reads as "" and is skipped as unparseable.
        for (int iCount = 1; iCount <= numberAdvancedActions; iCount++)
        {
            final String advancedAction = settingsStorage.getValue(StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION + iCount))
                    .getString().or("");
            logger.debug("OutOfContact: processing the 'advanced action %s': %s", iCount, advancedAction);
            final EventConfiguration eventConfiguration = fromString(advancedAction);
            logger.debug("OutOfContact: parsed the event configuration");
            if (eventConfiguration != null)
            {
                listOut.add(eventConfiguration);
            }
        }
        return listOut;
    }

    @Override
    public OutOfContactPolicy getPolicy()
    {
        OutOfContactPolicy policyOut = new OutOfContactPolicy();
        policyOut.setEventConfigurations(getEventConfigurations());
        return policyOut;
    }

    @Override
    public void clean()
    {
        cleanupPolicyFiles();
        settingsStorage.deleteSection(SECTION_OUT_OF_CONTACT);
    }

    private void cleanupPolicyFiles()
    {
        OutOfContactPolicy policy = getPolicy();
        int size = policy.getEventConfigurations().size();
        for(int i = 0; i < size; ++i)
        {
            String scriptFileName = policy.getScriptFileName(i);
            if(!TextUtils.isEmpty(scriptFileName))
            {
                // The stored name is converted to Unix path form and resolved under the script
                // folder. The manager applies the same conversion to the name it puts in alarm
                // intents.
                String scriptFileNameCorrected = environment.getScriptFolder() + FileUtils.makeProperUnixPath(scriptFileName);
                if(removePolicyFile(scriptFileNameCorrected))
                {
                    logger.debug("OutOfContact: Deleted policy script %s", scriptFileNameCorrected);
                }
            }
        }
    }

    private static boolean removePolicyFile(final String scriptFile)
    {
        File file = new File(scriptFile);
        // A file that is already absent counts as removed; the result is false only when an
        // existing file fails to delete.
        return file.exists() ? file.delete() : true;
    }
}
