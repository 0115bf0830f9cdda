package net.quaritor.mobicontrol.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.standin.PushServicePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, from the agent's start with the push service stand-in and the deployment-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.PushDevice.class)
public class PushTest {

    /**
     * A device with the push service installed.
     */
    public static class PushDevice extends AgentDevice.NewProcessApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            final PackageInfo push = new PackageInfo();
            push.packageName = PushServicePeer.PACKAGE;
            shadowOf(base.getPackageManager()).installPackage(push);
            super.attachBaseContext(base);
        }
    }

    @Test
    public void afterStartupTheAgentRegistersTheServerGetsItsIdAndAPushedScriptRuns() throws Exception {
        final PushServicePeer push = new PushServicePeer(new ComponentName(application(), GcmIntentService.class));
        final long deadline = System.currentTimeMillis() + 20000;
        Intent request;
        while ((request = shadowOf(application()).getNextStartedService()) == null || !PushServicePeer.PACKAGE.equals(request.getPackage())) {
            assertTrue("no registration", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        final Intent registration = push.register(request);
        deliver(registration);
        final String id = registration.getStringExtra("registration_id");
        AgentDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.equals(get(SettingsStorage.class).getValue(GcmHelper.FULL_MSG_SERVICE_NAME).getString().orNull());
            }
        });

        try (PolicyDevice device = PolicyDevice.connect()) {
            assertEquals(id, device.getDeviceInfo().getString("MsgServiceID"));
            final Bundle data = new Bundle();
            data.putString("script", "log -i pushed");
            deliver(push.push(id, data));
            assertEquals("pushed", device.awaitNotice(306));
        }
    }

    private static void deliver(final Intent intent) {
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }
}
