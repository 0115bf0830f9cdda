/*
 * Adds the device's Exchange ID to a snapshot's key-value string. `add` first makes sure storage
 * holds a system Exchange ID, fetching it from the ActiveSync manager only when storage reports
 * none. It then reads the ID that storage returns and writes it under NAME only if that ID is
 * non-empty.
 */
package net.quaritor.mobicontrol.email.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ExchangeIdItem implements SnapshotItem {

    public static final String NAME = "ExchangeIds";

    private final Logger logger;
    private final ExchangeIdStorage exchangeStorage;
    private final ExchangeActiveSyncManager exchangeActiveSyncManager;

    @Inject
    ExchangeIdItem(ExchangeIdStorage exchangeStorage, ExchangeActiveSyncManager exchangeActiveSyncManager, Logger logger) {
        this.exchangeStorage = exchangeStorage;
        this.exchangeActiveSyncManager = exchangeActiveSyncManager;
        this.logger = logger;
    }

    @Override
    public void add(KeyValueString items) {
        updateSystemExchangeId();

        String value = exchangeStorage.getExchangeId();
        // only add it when result from exchangeStorage is not empty.
        if (!TextUtils.isEmpty(value)) {
            items.addString(NAME, value);
        }
    }

    /**
     * Any exception from getDeviceId is logged at debug level and swallowed, so the snapshot never
     * fails here; exchangeId then stays null.
     */
    private void updateSystemExchangeId() {
        if (!exchangeStorage.hasSystemExchangeId()) {
            String exchangeId = null;

            try {
                exchangeId = exchangeActiveSyncManager.getDeviceId();
                logger.debug("[%s][updateSystemExchangeId] get system exchange Id [%s]", this.getClass(), exchangeId);
            } catch (Exception e) {
                logger.debug("[%s][updateSystemExchangeId] failed to get system exchange Id with error [%s]", this.getClass(), e);
            }

            // stored even when null, so the lookup is not repeated
            exchangeStorage.setSystemExchangeId(exchangeId);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returning true keeps this entry in partial snapshots as well as full ones.
        return true;
    }
}
