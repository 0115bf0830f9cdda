/*
 * Turns GPS fixes into speed-lockdown switching. Each fix's speed is compared with the speed
 * profile's threshold. If it stays above the threshold longer than the engage delay, the speed
 * profile is applied and its engage script runs. If it then stays at or below the threshold for
 * the disengage delay, the general profile returns and the disengage script runs. Profile values
 * are loaded by reset on the first fix. Outside an optional daily window the general profile is
 * restored. Switching goes through a LockdownSpeedSwitcher, which must be set beforehand or each
 * switch is only logged.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import android.location.Location;

import com.google.inject.Inject;

import java.io.File;
import java.sql.Time;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.location.LbsProviderClient;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.lockdown.LockDownException;
import net.quaritor.mobicontrol.lockdown.LockdownGeneralProfile;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.LockdownTemplateService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;

public class SpeedLbsProviderClient implements LbsProviderClient {
	
	/**
	 * Remains null until setProfileSpeedSwitcher is called; until then applyLockdownProfile only
	 * logs a warning.
	 */
	@Nullable private LockdownSpeedSwitcher lockdownSpeedSwitcher;
	
	private static final float KM_PER_HOUR_COEF = 3.6f;
	private final Logger logger;
	private final TimeService calendarService;
	private final Environment environment;
	private final ScriptFileExecutor scriptFileExecutor;
	private final LockdownTemplateService lockdownTemplateService;
	private float speedThreshold;
	/**
	 * Engage and disengage delays in milliseconds, copied from the speed profile by reset.
	 */
	private long engageTime;
	private long disengageTime;
	/**
	 * Start of whichever countdown is running. Engage and disengage share this field, and
	 * speedMode decides which detector reads it.
	 */
	private long startTime;
	/**
	 * Daily window bounds, compared in the same units that DateTimeUtils.getSeconds returns for
	 * the current time of day; both at zero turns the window off.
	 */
	private long beginTime;
	private long endTime;
	/**
	 * True while an engage or disengage countdown is in progress; a fix on the other side of the
	 * threshold clears it.
	 */
	private boolean startEngaging;
	private boolean startDisengaging;
	/**
	 * True while the speed profile is applied; it chooses which detector handles the next fix.
	 */
	private boolean speedMode;
	@Nullable private LockdownSpeedProfile speedProfile;
	private  LockdownGeneralProfile generalProfile;
    /**
     * Stays false until the first reset, which processPosition triggers on the first fix rather
     * than at construction.
     */
    private boolean isInitialized;
	
	/**
	 * Constructor.
	 * 
	 * @param logger
	 * @param calendarService
	 * @param environment
	 * @param scriptFileExecutor
	 * @param lockdownTemplateService
	 */
	@Inject
	public SpeedLbsProviderClient(final TimeService calendarService,
			final Logger logger,
			final Environment environment,
			@ScriptFile final ScriptFileExecutor scriptFileExecutor,
			final LockdownTemplateService lockdownTemplateService) {

		this.logger=logger;
		this.calendarService=calendarService;
		this.environment=environment;
		this.scriptFileExecutor=scriptFileExecutor;
		this.lockdownTemplateService = lockdownTemplateService;
	}
	public void setProfileSpeedSwitcher(final @NotNull LockdownSpeedSwitcher speedSwitcher) {
		this.lockdownSpeedSwitcher= speedSwitcher;
	}

	@Override
	public void onLocationChanged(final LocationEvent location) {
		if (location != null) {
			final Location position = location.getLocation();
			processPosition(position);
		}
	}
	
	private void processPosition(final Location location) {
		if (!isInitialized) {
            // Profiles are read from the template service lazily, so values changed before the
            // first fix are still picked up.
            reset();
        }
		if (location != null) {
			final long currentTime = calendarService.getCurrentTime();
			if (inTimeWindow(currentTime)) {
				final float speed= location.getSpeed();
				// Location.getSpeed reports meters per second; the 3.6 factor is applied only for
				// the log, so 10 m/s logs as 36 km/h. Comparisons use the raw value.
				logger.info("[SpeedLbsProviderClient][processPosition] speed[%f] km per hour, speedMode[%s] ", convertToKmPerHours(speed), speedMode);
				if  (speedMode) {
					detectNormalMode(speed, currentTime);
				} else {
					detectSpeedMode(speed, currentTime);
				}
			} else  if (speedMode) {
				// Leaving the window while in speed mode restores the general profile at once,
				// with no disengage delay and no disengage script.
				this.applyLockdownProfile(generalProfile);
				speedMode=false;
			}
		}		
	}
	
	/** assure that current processPosition refers to enabled profile
	 * if profile was changed from previous configuration provideClient has to be reset assure consistent state
	* */
	public void reset() {
        generalProfile=lockdownTemplateService.getLockdownGeneralProfile();
        speedProfile=lockdownTemplateService.getLockdownSpeedProfile();
		// The speed profile is dereferenced without a null check, so the template service must
		// supply one before the first fix.
		speedThreshold=speedProfile.getSpeedThreshold();
		engageTime=speedProfile.getEngageInMili();
		disengageTime=speedProfile.getDisengageMili();
		beginTime=speedProfile.getStartTime();
		endTime=speedProfile.getEndTime();
		// Resets speed mode without reapplying the general profile, and leaves both countdown
		// flags and startTime as they were.
		speedMode=false;
		isInitialized=true;
	}
	
	private float convertToKmPerHours(final float speed) {
		return KM_PER_HOUR_COEF * speed;
	}
	
	private boolean inTimeWindow(final long currentTime) {
		boolean inWindow = true;
		// If either bound is non-zero the window applies, and both ends are exclusive: with begin
		// 100 and end 200, only values 101 through 199 count. The java.sql.Time getters read the
		// time in the default time zone.
		if ((beginTime != 0) || (endTime != 0)) {
			final Time time = new Time(currentTime);
			final int timeInSeconds=DateTimeUtils.getSeconds(time.getHours(), time.getMinutes(), time.getSeconds());
			if (!((timeInSeconds > beginTime) && (timeInSeconds < endTime))) {
				inWindow = false;
			}
		}
		return inWindow;
	}
	
	private void  detectNormalMode(final float speed, final long currentTime ) {
		// A fix at or below the threshold counts as slow. With disengageTime 30000, slow fixes at
		// t=0 and t=30000 switch back on the second fix, since the check is >=. With disengageTime
		// 0 no countdown starts, and the first slow fix switches back at once.
		final boolean  shouldContinue = (speed <= speedThreshold);
		if (shouldContinue)  {
			if  ( (!startDisengaging) && (disengageTime > 0) ) {
				startTime=currentTime;
				startDisengaging=true;
				logger.warn("[SpeedLbsProviderClient][detectNormalMode][disengage in %d milisec]", disengageTime);
			}  else if (speedMode && (currentTime - startTime) >=  disengageTime) {
				this.applyLockdownProfile(generalProfile);
				this.executeScript(speedProfile.getDisengegeScriptName());
				logger.warn("[SpeedLbsProviderClient][detectNormalMode][normal mode]");
				speedMode=false;
				startDisengaging=false;
			} 
		} else {
			// A fast fix cancels the disengage countdown, so the slow stretch must begin again
			// from the next slow fix.
			startDisengaging=false;
		}
	}
	private void  detectSpeedMode(final float speed, final long currentTime ) {
		// Only speeds strictly above the threshold count. With engageTime 10000, fast fixes at
		// t=0, 10000 and 10001 switch on the third fix, because the elapsed-time check is strict.
		final boolean currentSpeed = (speed > speedThreshold);
		if (currentSpeed) {
			if (!startEngaging ) {
				startTime =currentTime;
				startEngaging=true;
				logger.warn("[SpeedLbsProviderClient][detectSpeedMode][engage %d milisec]", engageTime);
			} else if (!speedMode && (currentTime - startTime) >  engageTime) {
				this.applyLockdownProfile(speedProfile);
				this.executeScript(speedProfile.getEngageScriptName());
				logger.warn("[SpeedLbsProviderClient][detectSpeedMode][speed mode]");
				speedMode=true;
				startEngaging=false;
			}
		} else {
			// A slow fix cancels the engage countdown, so a short burst of speed never
			// accumulates.
			startEngaging=false;
		} 
	}

    private void executeScript(@Nullable final String script) {
        logger.debug("[SpeedLbsProviderClient][executeScript] - begin - %s", script);
        if (script==null) {
            logger.info("[SpeedLbsProviderClient][executeScript] - script name is null.");
        } else {
            logger.info("[SpeedLbsProviderClient][executeScript] - executing script.");
            // The script name is resolved inside the environment's kiosk app-data folder; a null
            // name skips execution.
            scriptFileExecutor.execute(new File(environment.getAppDataKioskFolder(), script));
        }
        logger.debug("[SpeedLbsProviderClient][executeScript] - end");
    }
	
	private void applyLockdownProfile(final LockdownProfile refProfile) {
        if (lockdownSpeedSwitcher==null) {
		    logger.warn("[SpeedLbsProviderClient][applyLockdownProfile] No lockdown switcher assigned");
        } else {
            try {
                // A LockDownException is logged and swallowed, so callers set speedMode as if the
                // switch had succeeded.
                lockdownSpeedSwitcher.switchProfile(refProfile);
            } catch (LockDownException e) {
                logger.error("[SpeedLbsProviderClient][applyLockdownProfile] Failed to switch lockdown profile",e);
            }
        }
	}
}
