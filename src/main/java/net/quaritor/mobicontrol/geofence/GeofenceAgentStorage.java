/*
 * Reads geofence agent tuning values from the settings storage under one section, falling back to
 * built-in defaults when a key is absent, and saves, loads and deletes the device's last
 * geolocation in that same section. Each getter reads the store on every call, so a changed
 * setting is picked up on the next call. Time settings are scaled from seconds to milliseconds
 * here; accuracy settings are returned as stored for GeofenceLocationFilter to compare against
 * differences in Location accuracy.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.text.DecimalFormat;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

/**
 * 
 * The class responsible to manage agent data in persistent storage.
 * 
 */
public class GeofenceAgentStorage {
    public static final String SECTION_GEOFENCE_AGENT = "Geofencing-Agent";

    @VisibleForTesting
    protected static final StorageKey LAST_LOCATION_KEY = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "LastGeolocation");

    /**
     * Default for the AccuracyPadding setting, returned unscaled by getAccuracyPadding.
     */
    private static final int ACCURACY_PADDING_DEFAULT_VALUE = 2;
    private static final StorageKey ACCURACY_PADDING = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "AccuracyPadding");

    /**
     * In seconds; getSignificantTimeDelta turns the default of 45 into 45000 ms.
     */
    private static final int SIGNIFICANT_TIME_DELTA_DEFAULT = 45;
    private static final StorageKey SIGNIFICANT_TIME_DELTA = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "SignificantTimeDelta");

    private static final int MINIMUM_ACCURACY_IMPROVEMENT_DEFAULT_VALUE = 0;
    private static final StorageKey MINIMUM_ACCURACY_IMPROVEMENT = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinimumAccuracyImprovement");
    
    private static final int ACCURACY_THRESHOLD_DEFAULT_VALUE = 75;
    private static final StorageKey ACCURACY_THRESHOLD = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "AccuracyThreshold");
    
    /**
     * A single stored MinUpdateTime serves both the GPS and the network interval; only the
     * defaults used when it is absent differ.
     */
    private static final StorageKey MIN_UPDATE_TIME = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateTime");
    private static final int MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE = 1;
    private static final int MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT = 5;

    private static final int FENCE_COOLDOWN_TIME_DEFAULT_VALUE = 30;
    private static final StorageKey FENCE_COOLDOWN_TIME = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "FenceCooldownTime");

    /**
     * Scales stored second values to milliseconds, for example 5 stored seconds become 5000.
     */
    private static final int CONVERT_TO_MILLISECONDS = 1000;
    private static final String SEMICOLON_DELIMITER = ";";
    
    private final SettingsStorage settingsStorage;
    private final Logger logger;
    
    @Inject
    public GeofenceAgentStorage(final SettingsStorage settingsStorage, final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }
    
    /**
     * Returns the stored MinUpdateTime in milliseconds, or 1000 ms when the key is absent.
     */
    public long getMinTimeForGpsUpdates() {
        return getMinUpdateTime().or(MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE) * CONVERT_TO_MILLISECONDS;
    }

    /**
     * Same stored key as the GPS interval, so a stored 10 gives 10000 ms for both; when the key is
     * absent this returns 5000 ms instead of 1000.
     */
    public long getMinTimeForNetworkUpdates() {
        return getMinUpdateTime().or(MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT) * CONVERT_TO_MILLISECONDS;
    }
    
    public int getAccuracyThreshold() {
        return settingsStorage.getValue(ACCURACY_THRESHOLD).getInteger().or(ACCURACY_THRESHOLD_DEFAULT_VALUE);
    }
    
    public int getAccuracyPadding() {
        return settingsStorage.getValue(ACCURACY_PADDING).getInteger().or(ACCURACY_PADDING_DEFAULT_VALUE);
    }

    public int getSignificantTimeDelta() {
        // The result is in milliseconds because GeofenceLocationFilter compares it with
        // differences of Location.getTime values; a fix more than 45000 ms newer than the current
        // best is accepted by default.
        return settingsStorage.getValue(SIGNIFICANT_TIME_DELTA).getInteger().or(SIGNIFICANT_TIME_DELTA_DEFAULT) * CONVERT_TO_MILLISECONDS;
    }

    /**
     * GeofenceLocationFilter treats a new fix as more accurate when its accuracy minus the best
     * fix's accuracy is at most this value, so the default 0 accepts any fix that is equally or
     * more accurate.
     */
    public int getMinimumAccuracyChange() {
        return settingsStorage.getValue(MINIMUM_ACCURACY_IMPROVEMENT).getInteger().or(MINIMUM_ACCURACY_IMPROVEMENT_DEFAULT_VALUE);
    }

    public int getFenceCooldownTime() {
        return settingsStorage.getValue(FENCE_COOLDOWN_TIME).getInteger().or(FENCE_COOLDOWN_TIME_DEFAULT_VALUE);
    }
    
    /**
     * Rejects a null geolocation through Assert, then stores the serialized geolocation under
     * LAST_LOCATION_KEY, replacing any earlier one.
     */
    public void setLastPosition(final Geolocation geolocation, final GeofencePolicyStorage geofencePolicyStorage) {
        Assert.notNull(geolocation, "geolocation parameter can't be null.");
        
        // This format is used only to build the debug log text, giving at most six fraction
        // digits; the stored value is the serialized object, not this string.
        DecimalFormat df = new DecimalFormat("###.######");
        settingsStorage.setValue(LAST_LOCATION_KEY, StorageValue.fromStorageValueSerializable(geolocation));

        final StringBuilder latLonSB = new StringBuilder(df.format(geolocation.getLatitude()));
        latLonSB.append(SEMICOLON_DELIMITER).append(df.format(geolocation.getLongitude()));
        logger.debug("[Geofence]Last Coordinate is set: " + latLonSB.toString());
    }

    @Nullable
    @SuppressWarnings("PMD.UselessParentheses")
    public Geolocation getLastPosition() {
        Geolocation geolocation = null;        
        // An absent key gives null here, so the method logs and returns null rather than failing.
        Geolocation latLon = settingsStorage.getValue(LAST_LOCATION_KEY).getStorageValueSerializable(Geolocation.class).orNull();
        if (null == latLon) {
            logger.debug("[Geofence]Last Coordinate was not found in settings storage.");
        } else {
            // On success a new Geolocation is built from the stored latitude and longitude alone,
            // so the caller receives a separate object carrying only those two values.
            try {
                double lat = latLon.getLatitude();
                double lon = latLon.getLongitude();
                logger.debug("[Geofence]Last Coordinate was " + lat + " " + lon);
                geolocation = new Geolocation(lat, lon);
            } catch (NumberFormatException ex) {
                // A parse failure deletes the stored key, so later calls find no entry and return
                // null instead of failing again.
                logger.warn("[Geofence]Couldn't parse last location", ex);
                settingsStorage.deleteKey(LAST_LOCATION_KEY);
            }
        }
        return geolocation;
    }

    /**
     * After this call getLastPosition returns null until setLastPosition stores a new value.
     */
    public void resetLastPosition() {
        settingsStorage.deleteKey(LAST_LOCATION_KEY);
        logger.debug("[Geofence]Last Coordinate is deleted");
    }

    private Optional<Integer> getMinUpdateTime() {
        return settingsStorage.getValue(MIN_UPDATE_TIME).getInteger();        
    }
}
