/*
 * Reads and writes per-container program-control settings in SettingsStorage. Each container's
 * lists live in a section derived from PRCList and the container id, as indexed keys under the
 * PRC, PRCPerm and PRCSign prefixes, and its mode lives under a Mode key suffixed with the id.
 * writeSettings copies incoming keys into that section. getContainerSettings reads the three lists
 * and the mode back into an ApplicationList, and cleanupSettings deletes the mode and the section.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class ApplicationControlSettingsStorage {
    @VisibleForTesting
    public static final String CONTAINER_ID = "ContainerId";

    // ******************************************************* Settings Keys ***********************************************************************
    @VisibleForTesting
    static final String SECTION_PRC = "PRCList";
    @VisibleForTesting
    static final String KEY_PRC_PACKAGES_HEAD = "PRC";
    @VisibleForTesting
    static final String KEY_PRC_PERMISSION_HEAD = "PRCPerm";
    @VisibleForTesting
    static final String KEY_PRC_SIGNATURE_HEAD = "PRCSign";
    @VisibleForTesting
    static final StorageKey KEY_MODE = StorageKey.forSectionAndKey(SECTION_PRC, "Mode");

    private final SettingsStorage settingsStorage;
    private final Context context;
    private final Logger logger;

    @Inject
    public ApplicationControlSettingsStorage(@NotNull final SettingsStorage settingsStorage,
                                             final Context context,
                                             @NotNull final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.context = context;
        this.logger = logger;
    }

    @NotNull
    public ApplicationList getContainerSettings(@NotNull final Container container) {
        logger.debug("[%s][getContainerSettings] - begin - container: %s", getClass().getName(), container);
        final String sectionName = StorageKey.forSection(SECTION_PRC).withSuffix(container.getId()).toKeyString();
        final List<String> packageList = readStringList(sectionName, KEY_PRC_PACKAGES_HEAD);
        // The first occurrence of the agent's own package name is dropped from the freshly read
        // list, so it never reaches the returned ApplicationList.
        packageList.remove(context.getPackageName());
        final List<String> permissionList = readStringList(sectionName, KEY_PRC_PERMISSION_HEAD);
        final List<String> signatureList = readStringList(sectionName, KEY_PRC_SIGNATURE_HEAD);
        logger.debug("[%s][getContainerSettings] - end - result: %s", getClass().getName(), packageList);
        // get() needs a mode that fromInt maps; a stored value it can't map leaves the Optional
        // absent, and get() then throws.
        return ApplicationList.of(container,
                getMode(container).get(),
                packageList,
                permissionList,
                signatureList);
    }

    private List<String> readStringList(final String sectionName, final String keyPrefix) {
        final List<String> packageList = new ArrayList<>();
        int index = 0;
        // Reads consecutive indices from 0 until the first missing value. Example: PRC0, PRC1 and
        // PRC3 stored give two entries, because index 2 ends the loop.
        while (true) {
            final StorageKey key = StorageKey.forSectionKeyIndex(sectionName, keyPrefix, index);
            final StorageValue packageName = settingsStorage.getValue(key);
            if (!packageName.getString().isPresent()) {
                break;
            }
            packageList.add(packageName.getString().get());
            index++;
        }
        return packageList;
    }

    @NotNull
    private Optional<ProgramControlMode> getMode(@NotNull final Container container) {
        logger.debug("[%s][getMode] - begin - container: %s", getClass().getName(), container);
        final StorageValue storedCurrentControlMode = settingsStorage.getValue(KEY_MODE.withSuffix(container.getId()));
        // An absent stored integer is treated as 0 before conversion.
        final Optional<ProgramControlMode> programControlMode = ProgramControlMode.fromInt(storedCurrentControlMode.getInteger().or(0));
        logger.debug("[%s][getMode] - end - programControlMode: %s", getClass().getName(), programControlMode);
        return programControlMode;
    }

    public void cleanupSettings(@NotNull final ApplicationList applicationList) {
        final Optional<ProgramControlMode> activeModeOptional = getMode(applicationList.getContainer());
        // Deletes only when no mappable mode is stored or the stored mode matches the list's mode,
        // so cleaning up a Blacklist list leaves settings alone when another mode is stored.
        if (!activeModeOptional.isPresent() || applicationList.isSameMode(activeModeOptional.get())) {
            final String containerId = applicationList.getContainer().getId();
            settingsStorage.deleteKey(KEY_MODE.withSuffix(containerId));
            settingsStorage.deleteSection(StorageKey.forSection(SECTION_PRC).withSuffix(containerId).toKeyString());
        }
    }

    public void writeSettings(final KeyValueString data) {
        final String containerId = data.getString(CONTAINER_ID);
        Container container;
        // Data without a ContainerId targets the device container.
        if (containerId == null) {
            container = Container.forDevice();
        } else {
            container = Container.fromId(containerId);
        }

        // Every entry, the ContainerId key included, is stored as a string under its own key. Keys
        // absent from data keep their previous values.
        for (Map.Entry<String, Object> entry : data.getHashtable().entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            settingsStorage.setValue(StorageKey.forSectionAndKey(StorageKey.forSection(SECTION_PRC).withSuffix(container.getId()).toKeyString(), key),
                    StorageValue.fromString(val.toString()));
        }
    }
}
