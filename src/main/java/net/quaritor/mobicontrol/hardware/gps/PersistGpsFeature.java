/*
 * Keeps GPS forced on as a boolean device feature stored under the "PersistGps" key. Once the
 * post-startup lifecycle message arrives, receive runs the inherited apply(). setFeatureState
 * turns a requested state into GpsManager calls and records it in isRegistered, which
 * isFeatureEnabled then reports.
 */
package net.quaritor.mobicontrol.hardware.gps;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PersistGpsFeature extends BooleanBaseFeature implements MessageListener {
  /**
   * Held only in memory, so it reads false after construction until setFeatureState runs.
   */
  private boolean isRegistered;
  private final GpsManager gpsManager;

  @Inject
  PersistGpsFeature(final SettingsStorage storage, final Logger logger, final GpsManager gpsManager) {
    super(storage,createKey("PersistGps"),logger);
    this.gpsManager = gpsManager;
  }

  @Override
  public boolean isFeatureEnabled() {
    return this.isRegistered;
  }

  @Override
  protected void setFeatureState(boolean expectedState) {
    // Enabling allows GPS before blocking changes; disabling only lifts the block and leaves the
    // allowed state as it was.
    if (expectedState)
    {
      enableGps();
      forceGpsOn();
      this.isRegistered = true;
    } else {
      disableGps();
      this.isRegistered = false;
    }

  }

  @Override
  public void receive(Message incomingMessage) throws MessageListenerException {
    if (incomingMessage.isSameDestination("net.quaritor.mobicontrol.lifecycle.post_startup")) {
        try {
          apply();
        } catch ( final DeviceFeatureException e) {
          throw new MessageListenerException(e);
        }
    }
  }

  private void forceGpsOn() {
    this.gpsManager.blockGpsChange(true);
    getLogger().debug("[GPS] Forced GPS on");
  }

  private void disableGps() {
    this.gpsManager.blockGpsChange(false);
  }

  private void enableGps() {
    this.gpsManager.allowGps(true);
  }

}
