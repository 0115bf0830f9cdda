package net.quaritor.mobicontrol.script;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseState;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.device.MdmV2DeviceManager;
import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device actions of scripts on a device with the maker's API, where they go through that API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.SamsungApplication.class)
public class SamsungScriptsTest {
    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void deviceActionsGoThroughTheMakersApi() throws Exception {
        assertTrue(get(DeviceManager.class) instanceof MdmV2DeviceManager);
        assertTrue(get(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        }, Commands.class)).keySet().containsAll(Arrays.asList("lock_device", "unlock_device", "__setwifi")));
        device = PolicyDevice.connect();
        final EnterpriseState maker = EnterpriseState.of(application());
        new EnterpriseDeviceManager(application()).getSecurityPolicy()
                .lockoutDevice("pw", "Locked by IT", Collections.singletonList("5551234"));

        device.run("unlock_device\n__setwifi\nturnoff 5\nreset -delay 5");
        assertNull(maker.text("security.lockoutMessage"));
        final PowerManager powerManager = (PowerManager) application().getSystemService(Context.POWER_SERVICE);
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maker.flag("security.poweredOff") && !shadowOf(powerManager).getRebootReasons().isEmpty();
            }
        });
    }
}
