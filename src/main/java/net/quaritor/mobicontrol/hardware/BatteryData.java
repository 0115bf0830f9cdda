/*
 * Holds one snapshot of battery level, voltage, status code and temperature read from a battery
 * broadcast intent by fromIntent, and turns the status code and the tenths-of-a-degree temperature
 * into display text. Values are fixed at construction, so a newer reading needs a new instance.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Basic device battery information.
 * <p>Note: Battery temperature represents temperature * 10.</p>
 */
public class BatteryData {

    /**
     * Maps the four BatteryManager status codes it knows to display text; any other code,
     * including the 0 that fromIntent uses when the extra is missing, is shown as "Unknown" by
     * getStatusDisplay.
     */
    private static final Map<Integer, String> BATTERY_STATUS_TABLE = new HashMap<>();

    static {
        BATTERY_STATUS_TABLE.put(BatteryManager.BATTERY_STATUS_CHARGING, "Charging");
        BATTERY_STATUS_TABLE.put(BatteryManager.BATTERY_STATUS_DISCHARGING, "Discharging");
        BATTERY_STATUS_TABLE.put(BatteryManager.BATTERY_STATUS_FULL, "Status Full");
        BATTERY_STATUS_TABLE.put(BatteryManager.BATTERY_STATUS_NOT_CHARGING, "Not Charging");
    }

    private final int level;
    private final int voltage;
    private final int status;
    private final int temperature;


    BatteryData(int level, int voltage, int status, int temperature) {
        // A voltage of 0, which is also what fromIntent gets when the voltage extra is missing,
        // forces the level to 0, so a reading without voltage never reports charge.
        this.level = (voltage == 0) ? 0 : level;
        this.voltage = voltage;
        this.status = status;
        this.temperature = temperature;
    }

    /**
     * Creates {@link BatteryData} instance from a broadcast intent where current battery information could be obtained.
     *
     * @param intent intent from which the battery information is extracted
     * @return new instance of {@link BatteryData}
     */
    @NotNull
    static BatteryData fromIntent(@NotNull Intent intent) {
        // Each missing extra defaults to 0, and the level is kept as stored in the intent, with no
        // scaling against EXTRA_SCALE.
        final int tempLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        final int tempVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        final int tempStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        final int tempTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        return new BatteryData(tempLevel, tempVoltage, tempStatus, tempTemperature);
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDisplay() {
        final String statusDisplay = BATTERY_STATUS_TABLE.get(status);
        return (statusDisplay == null) ? "Unknown" : statusDisplay;
    }

    public int getLevel() {
        return level;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTemperatureDisplay() {
        return formatTemperature(temperature);
    }

    private static String formatTemperature(int tmp) {
        // Splits tenths of a degree with integer division and remainder: 253 gives 25 and 3,
        // producing "25.3 C".
        return new StringBuffer().append(tmp / 10).append('.').append(tmp % 10)
                .append(" C").toString();
    }
}
