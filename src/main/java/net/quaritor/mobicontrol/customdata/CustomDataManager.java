/*
 * Reads custom data values by parsing each configuration URI and handing it to the reader
 * registered for its scheme. Configurations come either from a single URI or from
 * CustomDataStorage. Any CustomDataException on the way is sent as a warning-level device error on
 * the message bus instead of propagating.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.annotation.Out;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class CustomDataManager {
    /**
     * Keyed by URI scheme, matching the scheme the config parser returns.
     */
    private final Map<String, CustomDataReader> readers;
    private final CustomDataConfigParser customDataConfigParser;
    private final CustomDataStorage customDataStorage;
    private final MessageBus messageBus;

    @Inject
    public CustomDataManager(@NotNull Map<String, CustomDataReader> readers,
                             @NotNull CustomDataConfigParser customDataConfigParser,
                             @NotNull CustomDataStorage customDataStorage,
                             @NotNull MessageBus messageBus) {

        this.readers = readers;
        this.customDataConfigParser = customDataConfigParser;
        this.customDataStorage = customDataStorage;
        this.messageBus = messageBus;
    }

    @NotNull
    public CustomData readFromUri(@NotNull String name, @NotNull String uri) {
        try {
            CustomDataConfig customDataConfig = customDataConfigParser.parse(name, uri);
            return lookupReader(customDataConfig.getScheme()).read(customDataConfig);
        } catch (CustomDataException e) {
            reportFailure(e.getMessage());
        }
        return CustomData.empty(name);
    }

    @NotNull
    public List<CustomData> readAll() {
        final List<CustomData> result = new ArrayList<>();
        final List<CustomDataConfig> customDataConfigs = customDataStorage.readAll();


        for (final CustomDataConfig customDataConfig : customDataConfigs) {
            readCustomData(result, customDataConfig);
        }

        return result;
    }

    private void readCustomData(@Out List<CustomData> result, CustomDataConfig customDataConfig) {
        try {
            final CustomDataReader customDataReader = lookupReader(customDataConfig.getScheme());
            result.add(customDataReader.read(customDataConfig));
        } catch (CustomDataException e) {
            reportFailure(e.getMessage());
        }
    }

    private CustomDataReader lookupReader(String scheme) throws CustomDataException {
        // containsKey is checked first so that an unregistered scheme is reported by name, instead
        // of read being called on a null reader.
        if (!readers.containsKey(scheme)) {
            throw new CustomDataException("Unsupported custom data scheme " + scheme);
        }
        return readers.get(scheme);
    }

    private void reportFailure(String message) {
        // Each failure becomes one DEVICE_ERROR message at WARN level carrying the exception text.
        messageBus.sendMessageAsync(DsMessage.make(message, McEvent.DEVICE_ERROR, LogLevel.WARN));
    }
}
