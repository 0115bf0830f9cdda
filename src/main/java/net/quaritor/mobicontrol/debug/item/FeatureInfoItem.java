/*
 * Writes features.txt in the report folder with the creation time, the device's hardware feature
 * support as reported by FeatureManager, and the agent's current API configuration. create()
 * writes these three sections in that order and flushes; an IOException is logged and the writer
 * is always closed. cleanup() deletes the file, and getFileNames() names it so the zipper can
 * collect it.
 */
package net.quaritor.mobicontrol.debug.item;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * This class save the data about all supported features of the current device.
 */
public class FeatureInfoItem implements ReportItem {
    public static final String DMP_FEATURES_NAME = "features.txt";
    private final Logger logger;
    private final FeatureManager featureManager;
    private final String reportsFolder;
    private final AgentConfiguration agentConfiguration;

    public FeatureInfoItem(final Logger logger, final FeatureManager featureManager, final AgentConfiguration agentConfiguration, final String reportsFolder) {
        // The constructor fails fast on a null logger or feature manager and on an empty folder;
        // agentConfiguration is not checked and is first used in addSupportedApi().
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(featureManager, "featureManager parameter can't be null.");
        Assert.hasLength(reportsFolder, "reportsFolder parameter can't be null or empty.");

        this.logger = logger;
        this.featureManager = featureManager;
        this.reportsFolder = reportsFolder;
        this.agentConfiguration = agentConfiguration;
    }


    @Override
    public void create() {
        FileWriter fileWriter = null;
        try {
            // The path is a plain string join, so reportsFolder must end with a separator to match
            // the File(folder, name) path that cleanup() deletes.
            fileWriter = new FileWriter(reportsFolder + DMP_FEATURES_NAME);
            fileWriter.append("Creation time: ").append(DateTimeUtils.formatCurrentDateAndTime()).append("\r\n\r\n");
            addSupportedDeviceFeatures(fileWriter);
            addSupportedApi(fileWriter);
            fileWriter.flush();
        } catch (IOException e) {
            logger.error(String.format("[Debugreport]Exception in debug[%S]", DMP_FEATURES_NAME), e);
        } finally {
            IOUtils.closeQuietly(fileWriter);
        }
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void cleanup() {
        // Deletes the same file that create() writes, provided reportsFolder ends with a
        // separator.
        File file = new File(reportsFolder, DMP_FEATURES_NAME);
        file.delete();
    }

    @Override
    public String[] getFileNames() {
        return new String[]{DMP_FEATURES_NAME};
    }

    private void addSupportedDeviceFeatures(final FileWriter writer) throws IOException {
        writer.append("Supported features:\r\n\r\n");
        String featureInfo = featureManager.getInfo();
        writer.append(featureInfo);
        writer.append("--\r\n");
    }

    private void addSupportedApi(final FileWriter writer) throws IOException {
        // Reads the current API configuration each time create() runs, so the file shows the state
        // at dump time.
        final ApiConfiguration current = agentConfiguration.getApiConfiguration();

        writer.append("Device API(s): \n");
        writer.append(current.toString());
        writer.append("--\n");
    }
}
