package net.quaritor.mobicontrol.webclip;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web shortcuts the server configures: "apply Webclips" asks the launcher to add each one and to
 * remove those the configuration no longer lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class WebClipsTest {
    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    /** "action name url" for each shortcut broadcast the agent has sent so far. */
    private static List<String> shortcutBroadcasts() {
        final List<String> sent = new ArrayList<>();
        for (final Intent intent : shadowOf(application()).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.android.launcher.action.")) {
                final Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                sent.add(intent.getAction().substring("com.android.launcher.action.".length()) + " "
                        + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + target.getDataString());
            }
        }
        return sent;
    }

    private static void awaitBroadcasts(final int count) throws Exception {
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shortcutBroadcasts().size() >= count;
            }
        });
    }

    @Test
    public void applyAddsTheConfiguredShortcutsAndRemovesTheOnesDropped() throws Exception {
        device = PolicyDevice.connect();
        device.run("writeprivateprofstring Webclips Count 2\r\n"
                + "writeprivateprofstring Webclips Name0 Intranet\r\n"
                + "writeprivateprofstring Webclips Url0 http://intranet.example/\r\n"
                + "writeprivateprofstring Webclips Name1 Mail\r\n"
                + "writeprivateprofstring Webclips Url1 http://mail.example/\r\n"
                + "apply Webclips");
        awaitBroadcasts(2);

        device.run("writeprivateprofstring Webclips Count 1\r\napply Webclips");
        awaitBroadcasts(4);
        assertEquals("INSTALL_SHORTCUT Intranet http://intranet.example/", shortcutBroadcasts().get(0));
        assertEquals("INSTALL_SHORTCUT Mail http://mail.example/", shortcutBroadcasts().get(1));
        assertEquals("UNINSTALL_SHORTCUT Mail http://mail.example/", shortcutBroadcasts().get(2));
        assertEquals("INSTALL_SHORTCUT Intranet http://intranet.example/", shortcutBroadcasts().get(3));
    }
}
