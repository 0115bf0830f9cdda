package net.quaritor.mobicontrol.script;

import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentApplication;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.ftp.FtpUploader;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.standin.DeploymentServerPeer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scripts that the deployment-server stand-in sends to the agent, run from the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class, shadows = ScriptsTest.ShadowLocaleActivityManagerNative.class)
public class ScriptsTest {
    private static final long TIMEOUT = 20000;
    private static final int EVENT_CUSTOM_MESSAGE = 306;
    private static final int EVENT_SCRIPT_COMMAND_UNSUPPORTED = 286;
    private static final int EVENT_FEATURE_NOT_SUPPORTED = 366;

    private DeploymentServerPeer server;
    private FtpServer ftpServer;
    private final List<KeyValueString> events = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
        if (ftpServer != null) {
            ftpServer.stop();
        }
    }

    /**
     * The device as the system gives it: the maker's activity manager keeps the configuration
     * that the agent reads and changes for the whole device.
     */
    @Implements(className = "android.app.ActivityManagerNative")
    public static class ShadowLocaleActivityManagerNative {
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        final Context context = RuntimeEnvironment.getApplication();
                        if ("getConfiguration".equals(method.getName())) {
                            return new Configuration(context.getResources().getConfiguration());
                        }
                        if ("updateConfiguration".equals(method.getName())) {
                            context.getResources().updateConfiguration((Configuration) args[0], null);
                            return true;
                        }
                        return null;
                    });
        }
    }

    /**
     * Connects the agent to the stand-in, which sends the scripts after the agent's device info.
     */
    private KeyValueString runScripts(final String... scripts) throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        for (final String script : scripts) {
            server.queue(DeploymentServerPeer.SCRIPT, DeploymentServerPeer.script(script));
        }
        startService();
        final DeploymentServerPeer.Packet deviceInfo = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT);
        assertNotNull(deviceInfo);
        return new KeyValueString(deviceInfo.body().readString());
    }

    /**
     * Waits for the agent's event-log notification (32) whose text holds the given text.
     */
    private KeyValueString awaitEvent(final String text) throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (final KeyValueString event : events) {
                if (event.getString("log") != null && event.getString("log").contains(text)) {
                    return event;
                }
            }
            final DeploymentServerPeer.Packet notify = server.await(32, 200);
            if (notify != null) {
                final SotiDataBuffer body = notify.body();
                body.readInt();
                body.readString();
                events.add(new KeyValueString(body.readString()));
            }
        }
        throw new AssertionError("no event holding '" + text + "' in " + events);
    }

    private static int event(final KeyValueString event) {
        return Integer.parseInt(event.getString("event"));
    }

    private static String setting(final String section, final String key) {
        return get(SettingsStorage.class).getValue(StorageKey.forSectionAndKey(section, key)).getString().orNull();
    }

    /**
     * The component or action of each activity that the agent started.
     */
    private static List<String> startedActivities() {
        final List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction());
        }
        return started;
    }

    @Test
    public void scriptRunsLineByLineWithMacrosQuotesAndCommentsAndReportsUnknownCommands() throws Exception {
        final String script = "log -i \"%devicename% says; hi\" ; the rest of the line is a comment\r\n"
                + "; a comment line\r\n"
                + "frobnicate now\r\n"
                + "notify kiosk off\r\n";
        runScripts(script);

        assertEquals(EVENT_CUSTOM_MESSAGE, event(awaitEvent("Agent says; hi")));
        assertEquals(EVENT_SCRIPT_COMMAND_UNSUPPORTED, event(awaitEvent("frobnicate")));
        final List<String> names = new ArrayList<>();
        for (final ScriptCommandDescriptor command : get(ScriptParser.class).parse(script)) {
            names.add(command.getName());
        }
        assertEquals(Arrays.asList("notify", "log", "frobnicate"), names);
    }

    @Test
    public void everyCommandOfTheScriptFoldersIsRegisteredAndRuns() throws Exception {
        final Map<String, ScriptCommand> commands = get(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        }, Commands.class));
        assertTrue(commands.keySet().containsAll(Arrays.asList(";", "rem", "devrename", "log", "showmessagebox", "start",
                "writeprivateprofstring", "writesecureprofstring", "connect", "disconnect", "lockdownorientation", "__switch",
                "restartagent", "__agentwipe", "copy", "del", "rmdir", "rd", "mkdir", "md", "promptpasswordchange",
                "disableunenroll", "sleep", "sleepex", "__reloadrootca", "sendreport", "ifconfig", "ipaddr", "ftp", "apply",
                "notify", "_adminmode", "__devadmin", "__sql", "__setadvsetting", "writesecuresetting", "setlocale",
                "__reloadalertschedules", "lock", "reset", "turnoff", "sendintent", "setradioenable", "setmobiledata",
                "__wake_schedule", "__keystore")));

        final String folder = get(Environment.class).getAppDataTmpFolder() + "cmds";
        runScripts("rem the file commands\n"
                + "mkdir " + folder + "/a\n"
                + "md " + folder + "/b\n"
                + "copy " + get(Environment.class).getAppDataFolder() + "../databases/settings " + folder + "/a/copy\n"
                + "copy " + folder + "/a/copy " + folder + "/a/gone\n"
                + "del " + folder + "/a/go*\n"
                + "copy " + folder + "/a " + folder + "/c\n"
                + "rd " + folder + "/b\n"
                + "start activity net.quaritor.test/.Main\n"
                + "lockdownorientation landscape\n"
                + "promptpasswordchange\n"
                + "_adminmode off\n"
                + "__setadvsetting\n"
                + "__reloadrootca\n"
                + "__reloadalertschedules\n"
                + "ifconfig\n"
                + "ipaddr\n"
                + "writeprivateprofstring Test Key \"a value\"\n"
                + "writesecureprofstring auth adminpassword secret\n"
                + "devrename \"Renamed Device\"\n"
                + "disableunenroll\n"
                + "sleep 0\n"
                + "sleepex 10\n"
                + "__sql select * from settings\n"
                + "showmessagebox \"Hello there\" NO_TIMER error\n"
                + "log -w done");
        awaitEvent("done");

        assertTrue(new File(folder, "a/copy").isFile());
        assertTrue(new File(folder, "c/copy").isFile());
        assertFalse(new File(folder, "a/gone").exists() || new File(folder, "b").exists());
        assertFalse("a missing file is not copied", get(CommandExecutor.class)
                .execute(get(ScriptParser.class).parse("copy " + folder + "/a/missing " + folder + "/a/copied"), null).isSuccessful());
        assertTrue(startedActivities().contains("net.quaritor.test/.Main"));
        for (final KeyValueString event : events) {
            assertTrue(event.toString(), event(event) != EVENT_SCRIPT_COMMAND_UNSUPPORTED);
        }
        assertEquals("a value", setting("Test", "Key"));
        assertEquals("E5E9FA1BA31ECD1AE84F75CAAA474F3A663F05F4", setting("auth", "adminpassword"));
        assertEquals("Renamed Device", setting("Device", "DeviceName"));
        assertEquals(Boolean.TRUE, get(SettingsStorage.class).getValue(
                net.quaritor.mobicontrol.script.command.DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().orNull());
        final MessageEntryItem message = get(MessageCenterService.class).getMessages().get(0);
        assertEquals("Hello there", message.getText());
        assertEquals(0x10, message.getType());
    }

    @Test
    public void applyCallsTheBoundHandlerAndReportsAnUnknownOne() throws Exception {
        set("Info", "TCFlag", "2");
        final PendingActionManager pendingActions = get(PendingActionManager.class);
        assertFalse(pendingActions.hasPendingActionsByType(PendingActionType.TC_TYPE));
        runScripts("apply nosuchhandler\napply TC");
        assertEquals(EVENT_FEATURE_NOT_SUPPORTED, event(awaitEvent("nosuchhandler")));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pendingActions.hasPendingActionsByType(PendingActionType.TC_TYPE);
            }
        });
    }

    @Test
    public void macrosReplaceDeviceValuesAndCustomAttributes() throws Exception {
        shadowOf((TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        set("CustomAttr", "Site", "Toronto");
        runScripts("log -i \"%IMEI%/%devicename%/%CustomAttr:site%/%serialnum%/%nosuchmacro%\"");
        awaitEvent("356938035643809/Agent/Toronto/356938035643809/%nosuchmacro%");
    }

    @Test
    public void deviceActionsReachTheDevice() throws Exception {
        runScripts("lock\n"
                + "sendintent -b \"intent:#Intent;action=net.quaritor.test.PING;end\"\n"
                + "__wake_schedule now never 60\n"
                + "__keystore\n"
                + "reset -delay 5\n"
                + "turnoff 5\n"
                + "setradioenable bluetooth 1\n"
                + "setmobiledata 1\n"
                + "log -i devices-done");
        awaitEvent("devices-done");
        assertNotNull(awaitEvent("KEYSTORE: " + get(KeyStoreLockManager.class).getKeyStoreState()));
        assertTrue(shadowOf(application()).getBroadcastIntents().stream()
                .anyMatch(intent -> "net.quaritor.test.PING".equals(intent.getAction())));
        final PowerManager powerManager = (PowerManager) application().getSystemService(Context.POWER_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Device reset".equals(shadowOf(powerManager).getRebootReasons().isEmpty()
                        ? null : shadowOf(powerManager).getRebootReasons().get(0));
            }
        });
        final List<String> started = new ArrayList<>();
        await(() -> {
            started.addAll(startedActivities());
            return started.contains("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        });
    }

    @Test
    public void ftpDownloadsAFileFromALoopbackServer() throws Exception {
        final File home = Files.createTempDirectory("ftp").toFile();
        Files.write(new File(home, "remote.txt").toPath(), "from the ftp server".getBytes(StandardCharsets.UTF_8));
        final int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final FtpServerFactory factory = new FtpServerFactory();
        final ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        listener.setServerAddress("127.0.0.1");
        factory.addListener("default", listener.createListener());
        final BaseUser user = new BaseUser();
        user.setName("agent");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ftpServer = factory.createServer();
        ftpServer.start();

        final File local = new File(get(Environment.class).getAppDataTmpFolder(), "downloaded.txt");
        runScripts("ftp ftp://agent:secret@127.0.0.1:" + port + "/remote.txt " + local.getPath() + "\n"
                + "ftp ftp://agent:wrong@127.0.0.1:" + port + "/remote.txt " + local.getPath() + ".bad\n"
                + "log -i ftp-done");
        awaitEvent("ftp-done");
        assertEquals("from the ftp server", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(local.getPath() + ".bad").exists());

        set("DebugReport", "FtpUrl", "ftp://agent:secret@127.0.0.1:" + port + "/");
        assertTrue(get(FtpUploader.class).upload(local.getPath(), "report.zip"));
        assertTrue(new File(home, "report.zip").isFile());
    }

    @Test
    public void setlocaleChangesTheLocaleAndDeviceInfoHoldsLabelsSupportInfoAndSerialNumber() throws Exception {
        shadowOf((TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        set("CustomAttr", "Floor", "3");
        set("SupportInfo", "SupportInfoVersion", "7");
        final KeyValueString deviceInfo = runScripts("setlocale fr\nsetlocale zz\nlog -i locale-done");
        awaitEvent("locale-done");
        assertEquals("fr", application().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(EVENT_CUSTOM_MESSAGE, event(awaitEvent("zz")));
        assertEquals("356938035643809", deviceInfo.getString("SerialNumber"));
        assertEquals("3", deviceInfo.getString("CustomAttr.Floor"));
        assertEquals("7", deviceInfo.getString("SupportInfo"));
    }

    @Test
    public void postUpgradeScriptRunsAtTheNextStartOnce() throws Exception {
        runScripts("writeprivateprofstring PostUpdateScript script \"writeprivateprofstring Upgrade Done yes\"\nlog -i stored");
        awaitEvent("stored");
        AgentDevice.shutDown();

        final Field state = BaseApplication.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(null, null);
        ((AgentApplication) application()).onCreate();

        assertEquals("yes", setting("Upgrade", "Done"));
        assertEquals(null, setting("PostUpdateScript", "script"));
    }

    @Test
    public void parserKeepsPathsAndEscapedQuotesAndSkipsBlankLines() {
        final List<ScriptCommandDescriptor> commands = get(ScriptParser.class).parse(
                "\n  \r\ncopy c:\\dir\\a.txt 'single quoted \"text\"'\r\n\tlog -i \"say \\\"hi\\\"\";tail\nnotify kiosk off\nnotify kiosk off");
        assertEquals(4, commands.size());
        assertEquals("notify", commands.get(0).getName());
        assertEquals(Arrays.asList("c:\\dir\\a.txt", "single quoted \"text\""), Arrays.asList(commands.get(2).getArguments()));
        assertEquals(Arrays.asList("-i", "say \"hi\""), Arrays.asList(commands.get(3).getArguments()));
    }
}
