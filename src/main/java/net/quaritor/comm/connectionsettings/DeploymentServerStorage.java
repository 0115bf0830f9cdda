/*
 * Saves deployment server addresses in two storage sections, primary and backup, under indexed
 * keys whose name depends on priority. Reading rebuilds them as DeploymentServerList values sorted
 * by priority and shuffled within each priority. It also stores the last-used server per named
 * section and works out the enrollment server address from storage, with a debug-dependent default
 * read through ConnectionSettings. Primary servers can be copied to and from a Bundle, and the
 * restore replaces the primary section.
 */
package net.quaritor.comm.connectionsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Class helps to handle all the storage activities related to deployment server data.
 */
public class DeploymentServerStorage {

    public static final String DEPLOY_SVR = "DeploySvr";
    public static final String PDS = "PDS";

    public static final String LAST_CONN_ADDRESS = "Address";
    public static final String LAST_CONN_PRIORITY = "Priority";
    public static final String LAST_CONN_BACKUP = "Backup";

    /**
     * Priority 0 is the highest, because lower numbers sort first.
     */
    public static final int MAX_PRIORITY = 0;

    /**
     * Priorities 0 to 4 are scanned when reading.
     */
    private static final int PRIORITY_COUNT = 5;

    static final String ENROLLMENT_SERVER_ADDRESS = "enroll.example:443";
    private static final String ENROLLMENT_SERVER_ADDRESS_DBG = "dev-enroll.example:5497";
    /**
     * Names the enrollment service in place of both addresses above, e.g. one on this machine.
     */
    static final StorageKey DEFAULT_ENROLLMENT_SERVER_KEY = StorageKey.forSectionAndKey("Enrolment", "DefaultServerName");

    /**
     * Its indexed forms are the primary section's priority-0 slots, the same keys
     * readServersFromStorage uses for priority 0 in PRIMARY.
     */
    static final StorageKey PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY = StorageKey.forSectionAndKey(DeploymentServerStorageSection.PRIMARY.getName(),
            DEPLOY_SVR);

    private ConnectionSettings connectionSettings;
    private Logger logger;

    private final SettingsStorage storage;

    @Inject
    public DeploymentServerStorage(SettingsStorage storage, ConnectionSettings connectionSettings, Logger logger) {
        this.connectionSettings = connectionSettings;
        this.logger = logger;
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Primary servers come first, then backups, each already grouped by priority.
     */
    public DeploymentServerList getDeploymentServers() {
        final DeploymentServerList serverList = DeploymentServerList.empty();
        serverList.addAll(getServers(DeploymentServerStorageSection.PRIMARY));
        serverList.addAll(getServers(DeploymentServerStorageSection.BACKUP));
        return serverList;
    }

    /**
     * Example: servers A0, B0 and C1 come out as A and B in random order, then C, so priority
     * order holds while order within a priority is random.
     */
    public DeploymentServerList getServers(DeploymentServerStorageSection section) {
        final DeploymentServerList serverList = readServersFromStorage(section).sortByPriority();

        DeploymentServerList serverListCurrent = DeploymentServerList.empty();
        DeploymentServerList result = DeploymentServerList.empty();
        int priority = 0;
        for (DeploymentServer server : serverList) {
            // The running priority starts at 0, so when the first server has a higher priority the
            // first flush adds an empty list, which has no effect.
            if (server.getPriority() != priority) {
                priority = server.getPriority();
                serverListCurrent.shuffle();
                result.addAll(serverListCurrent);


                serverListCurrent.clear();
            }

            serverListCurrent.addServer(server);
        }

        serverListCurrent.shuffle();

        result.addAll(serverListCurrent);

        return result;
    }

    /**
     * Slots are 1-based, and each priority is read until its first empty slot.
     */
    private DeploymentServerList readServersFromStorage(DeploymentServerStorageSection section) {
        final DeploymentServerList newList = DeploymentServerList.empty();

        for (int priority = 0; priority < PRIORITY_COUNT; priority++) {
            for (int index = 0; ; index++) {
                final String dsPrefix = getDeploymentServerPrefix(priority);
                final String value = storage
                        .getValue(StorageKey.forSectionAndKey(section.getName(), dsPrefix).at(index + 1))
                        .getString().orNull();

                if (TextUtils.isEmpty(value)) {
                    // When a priority has nothing in slot 1, scanning stops for all higher numbers
                    // too, so with priorities 0 and 2 stored but 1 empty, priority 2 is never
                    // read.
                    if (index == 0) {
                        return newList;
                    }

                    break;
                }

                newList.addServer(DeploymentServer.newInstance(value, priority, section.isBackup()));
            }
        }

        return newList;
    }

    public void storeServer(String sectionName, DeploymentServer server) {
        storage.setValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_ADDRESS), StorageValue.fromString(server.getAddress()));
        storage.setValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_PRIORITY), StorageValue.fromInt(server.getPriority()));
        storage.setValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_BACKUP), StorageValue.fromBoolean(server.isBackup()));
    }

    /**
     * Returns null when no address is saved, and otherwise missing priority and backup values
     * default to 0 and false.
     */
    public DeploymentServer getServer(String sectionName) {
        DeploymentServer deploymentServer = null;

        final String address = storage.getValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_ADDRESS)).getString().or("");
        final int priority = storage.getValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_PRIORITY)).getInteger().or(MAX_PRIORITY);
        final boolean backup = storage.getValue(StorageKey.forSectionAndKey(sectionName, LAST_CONN_BACKUP)).getBoolean().or(false);

        if (!TextUtils.isEmpty(address)) {
            deploymentServer = DeploymentServer.newInstance(address, priority, backup);
        }

        return deploymentServer;
    }

    /**
     * The whole section is deleted first, so entries beyond the new list are removed. The index
     * restarts at 1 for each priority, for example priorities 0, 0, 2 give DeploySvr slots 1 and 2
     * and PDS2_ slot 1.
     */
    public void storeServers(DeploymentServerStorageSection section, DeploymentServerList newServers) {
        storage.deleteSection(section.getName());

        int index = 1;
        int priority = 0;
        for (DeploymentServer server : newServers.sortByPriority()) {
            if (priority != server.getPriority()) {
                index = 1;
                priority = server.getPriority();
            }

            final String serverName = getDeploymentServerPrefix(priority);
            storage.setValue(StorageKey.forSectionAndKey(section.getName(), serverName).at(index), StorageValue.fromString(server.getAddress()));
            index++;
        }
    }

    public void clear() {
        storage.deleteSection(DeploymentServerStorageSection.PRIMARY.getName());
        storage.deleteSection(DeploymentServerStorageSection.BACKUP.getName());
    }

    public DeploymentServerList getEnrollmentServers() {
        // Uses the stored enrollment address, then the stored default, then a debug or release
        // constant. Guava's or(T) evaluates its argument first, so the default is looked up every
        // time.
        final String enrollmentServer = storage.getValue(ConnectionSettings.FULL_ENROLMENT_IP_ADDRESS).getString().or(getDefaultEnrollmentServer());
        final DeploymentServerList serverList = DeploymentServerList.empty();
        serverList.addServer(DeploymentServer.newInstance(enrollmentServer, MAX_PRIORITY, false));
        return serverList;
    }

    public boolean hasDeploymentServers() {
        return !getDeploymentServers().isEmpty();
    }

    @NotNull
    public StorageKey getPrimaryDsKeyAt(int index) {
        return PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
    }

    /**
     * Example: priority 0 gives "DeploySvr" and priority 2 gives "PDS2_".
     */
    @VisibleForTesting
    protected static String getDeploymentServerPrefix(final int priority) {
        final StringBuilder buffer = new StringBuilder();

        if (priority == MAX_PRIORITY) {
            buffer.append(String.format(DEPLOY_SVR));
        } else {
            buffer.append(String.format(PDS + "%d_", priority));
        }

        return buffer.toString();
    }

    @NotNull
    private String getDefaultEnrollmentServer() {
        final Boolean debugFlag = connectionSettings.isDebugMode();
        return storage.getValue(DEFAULT_ENROLLMENT_SERVER_KEY).getString().or(debugFlag ? ENROLLMENT_SERVER_ADDRESS_DBG : ENROLLMENT_SERVER_ADDRESS);
    }

    /**
     * Reads keys 1, 2, ... until the first one that is absent. An empty value is logged and
     * skipped without ending the loop, and every server restored is primary with priority 0.
     */
    public void restoreFromBundle(@NotNull final Bundle bundle) {
        int index = 1;
        DeploymentServerList deploymentServers = DeploymentServerList.empty();
        StorageKey key = PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
        while (bundle.containsKey(key.getIndexedKey())) {
            final String value = bundle.getString(key.getIndexedKey());

            if (!TextUtils.isEmpty(value)) {
                deploymentServers.addServer(DeploymentServer.newInstance(value, MAX_PRIORITY, false));
            } else {
                logger.error("Connection information is missing key [%s]", key.toString());
            }
            index += 1;
            key = PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
        }
        // This replaces the whole primary section, so servers stored earlier at higher priority
        // numbers are dropped.
        storeServers(DeploymentServerStorageSection.PRIMARY, deploymentServers);
    }

    public void backupToBundle(@NotNull final Bundle bundle) {
        // Gives primaries in priority order, shuffled within each priority. Their priorities are
        // not written, so restoring puts them all at priority 0.
        final DeploymentServerList servers = getDeploymentServers().getPrimaryServers();
        int index = 1;
        for (DeploymentServer deploymentServer : servers) {
            bundle.putString(PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index).getIndexedKey(), deploymentServer.getAddress());
            index++;
        }
    }
}
