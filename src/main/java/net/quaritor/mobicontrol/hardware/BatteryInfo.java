package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Provides basic device battery information.
 * <p>Note: Battery temperature represents temperature * 10.</p>
 */
public class BatteryInfo {

    private final Context context;


    /**
     * Creates new instance of the class.
     *
     * @param context a valid context that is used to obtain necessary information
     */
    @Inject
    public BatteryInfo(Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    /**
     * Obtains information about current battery state.
     *
     * @return optional battery data
     */
    public Optional<BatteryData> getInfo() {
        // With a null receiver nothing is registered. Android just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none has been sent yet.
        final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return (intent == null) ? Optional.<BatteryData>absent() : Optional.of(BatteryData.fromIntent(intent));
    }
}
