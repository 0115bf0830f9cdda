package net.quaritor.mobicontrol.tnc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for getting and setting Terms and Condition settings.
 */
public class TcStorage {

    @VisibleForTesting
    static final StorageKey TC_STATE_KEY = StorageKey.forSectionAndKey("Info", "TCFlag");

    @VisibleForTesting
    static final StorageKey TC_LINK_KEY = StorageKey.forSectionAndKey("Device", "TCLink");

    @VisibleForTesting
    static final StorageKey TC_HEADING_KEY = StorageKey.forSectionAndKey("Device", "TCHeading");

    @VisibleForTesting
    static final StorageKey TC_DECISION_TIME_KEY = StorageKey.forSectionAndKey("Device", "TCDecisionDatetime");

    @VisibleForTesting
    static final StorageKey TC_DECISION_TIME_KEY_LONG = StorageKey.forSectionAndKey("Device", "TCDecisionDatetimeLong");

    @VisibleForTesting
    static final StorageKey TC_MAIN_VISIBLE = StorageKey.forSectionAndKey("_private", "TCMainVisible");

    @VisibleForTesting
    static final StorageKey TC_AGENT_STATE = StorageKey.forSectionAndKey("_private", "TCAgentState");

    @VisibleForTesting
    static final StorageKey TC_VISIBLE = StorageKey.forSectionAndKey("_private", "TCVisible");

    /**
     * Set to GMT in the constructor, so the stored text does not depend on the device time zone;
     * for example, a Date at epoch 0 is stored as "1970-01-01 00:00:00".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SettingsStorage storage;

    /**
     * Instantiates TcStorage instance.
     *
     * @param storage the settings storage
     */
    @Inject
    public TcStorage(@NotNull final SettingsStorage storage) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.storage = storage;
    }

    /**
     * Gets the Tc state from storage
     *
     * @return the state
     */
    public TcState getState() {
        // A missing or non-integer value is read as 0 before mapping.
        final int stateValue = storage.getValue(TC_STATE_KEY).getInteger().or(0);
        return TcState.of(stateValue);
    }

    public boolean isTcStateNull() {
        // True only when the key holds no value at all, which getState cannot show.
        return storage.getValue(TC_STATE_KEY).isEmpty();
    }

    /**
     * Remembers that TC is visible.
     *
     * @param isVisible true if TC view is visible, false otherwise
     */
    public void setMainVisible(final boolean isVisible) {
        storage.setValue(TC_MAIN_VISIBLE, StorageValue.fromBoolean(isVisible));
    }

    /**
     * Gets the flag showing that TC is visible
     *
     * @return the flag
     */
    public boolean isMainVisible() {
        return storage.getValue(TC_MAIN_VISIBLE).getBoolean().or(false);
    }

    /**
     * Gets the flag showing that TC is visible
     *
     * @return the flag
     */
    public boolean isTcVisible() {
        return storage.getValue(TC_VISIBLE).getBoolean().or(false);
    }

    /**
     * Remember whether T&C is visible.
     *
     * @param isVisible whether the T&C is visible to user.
     */
    public void setTCVisible(final boolean isVisible) {
        storage.setValue(TC_VISIBLE, StorageValue.fromBoolean(isVisible));
    }

    /**
     * Gets the link value from storage
     *
     * @return the link
     */
    @Nullable
    public String getLink() {
        // A missing link yields an empty string.
        return storage.getValue(TC_LINK_KEY).getString().or("");
    }

    /**
     * Gets the heading value from storage
     *
     * @return the heading
     */
    @Nullable
    public String getHeading() {
        // A missing heading yields an empty string.
        return storage.getValue(TC_HEADING_KEY).getString().or("");
    }

    /**
     * Sets the Tc state value into storage
     *
     * @param state the value to set
     */
    public void setState(@NotNull final TcState state) {
        storage.setValue(TC_STATE_KEY, StorageValue.fromInt(state.getValue()));
    }

    /**
     * Gets the decision time value from storage
     *
     * @return the time in string format
     */
    public String getDecisionTime() {
        // Null when no decision time has been recorded.
        return storage.getValue(TC_DECISION_TIME_KEY).getString().orNull();
    }

    /**
     * Gets the decision time value from storage
     *
     * @return the time in long format
     */
    public long getDecisionTimeLong() {
        // 0 when no decision time has been recorded.
        return storage.getValue(TC_DECISION_TIME_KEY_LONG).getLong().or(0L);
    }

    /**
     * Sets the decision time value into storage
     *
     * @param date the value to set
     */
    public void setDecisionTime(@NotNull final Date date) {
        // Both forms of the same decision time are written here, the GMT text and the value from
        // fromDate; cleanup deletes both.
        storage.setValue(TC_DECISION_TIME_KEY, StorageValue.fromString(dateFormat.format(date)));
        storage.setValue(TC_DECISION_TIME_KEY_LONG, StorageValue.fromDate(date));
    }

    /**
     * Gets Tc state on agent from storage
     */
    public synchronized AgentTcState getAgentTcState() {
        final int value = storage.getValue(TC_AGENT_STATE).getInteger().or(0);
        // A missing value is read as 0 first; any value fromIntOrDefault cannot map gives
        // BEFORE_TC_STATUS_KNOWN.
        return AgentTcState.fromIntOrDefault(value, AgentTcState.BEFORE_TC_STATUS_KNOWN);
    }

    /**
     * Sets Tc state on agent to storage
     */
    public synchronized void setAgentTcState(final AgentTcState newState) {
        storage.setValue(TC_AGENT_STATE, StorageValue.fromInt(newState.getIntValue()));
    }

    /**
     * Determine if the tc pending for acceptance in mc.
     */
    public boolean isTcPending() {
        final TcState state = getState();
        return state == TcState.PENDING_FOR_ACCEPTANCE;
    }

    /**
     * Determine if the tc accepted or not set.
     */
    public boolean isTcAccepted() {
        // NO_TC counts as accepted, so having no policy passes. Each getState call is a separate
        // storage read.
        return getState() == TcState.NO_TC || getState() == TcState.ACCEPTED;
    }

    /**
     * Deletes all TC related storage keys
     */
    public void cleanup() {
        // Removes all eight TC keys, including the private visibility flags, the agent state and
        // both decision time forms.
        storage.deleteKey(TC_AGENT_STATE);
        storage.deleteKey(TC_MAIN_VISIBLE);
        storage.deleteKey(TC_LINK_KEY);
        storage.deleteKey(TC_STATE_KEY);
        storage.deleteKey(TC_HEADING_KEY);
        storage.deleteKey(TC_DECISION_TIME_KEY);
        storage.deleteKey(TC_DECISION_TIME_KEY_LONG);
        storage.deleteKey(TC_VISIBLE);
    }
}
