package net.quaritor.mobicontrol.lockdown.speed;

import java.util.List;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

/**
 * The kiosk menu engaged above a speed: threshold in m/s, engage and disengage delays in seconds,
 * time window in seconds of the day, and the scripts run on each switch.
 */
public class LockdownSpeedProfile extends LockdownProfile {

    public static final int ID = 1;
    private static final String TEMPLATE = "speedmenu.html";
    private static final int MILLIS_IN_SECOND = 1000;

    private final float speedThreshold;
    private final int engage;
    private final int disengage;
    private final int startTime;
    private final int endTime;
    private final String engageScript;
    private final String disengageScript;

    public LockdownSpeedProfile(final List<LockdownMenuItem> menuItems, final String kioskFolder,
                                final boolean enabled, final float speedThreshold, final int engage,
                                final int disengage, final int startTime, final int endTime,
                                final int currentState, @Nullable final String engageScript,
                                @Nullable final String disengageScript) {
        super(menuItems, kioskFolder);
        this.speedThreshold = speedThreshold;
        this.engage = engage;
        this.disengage = disengage;
        this.startTime = startTime;
        this.endTime = endTime;
        this.engageScript = engageScript;
        this.disengageScript = disengageScript;
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected String getTemplateName() {
        return TEMPLATE;
    }

    public float getSpeedThreshold() {
        return speedThreshold;
    }

    public long getEngageInMili() {
        return (long) engage * MILLIS_IN_SECOND;
    }

    public long getDisengageMili() {
        return (long) disengage * MILLIS_IN_SECOND;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Nullable
    public String getEngageScriptName() {
        return engageScript;
    }

    @Nullable
    public String getDisengegeScriptName() {
        return disengageScript;
    }
}
