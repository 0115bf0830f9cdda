package net.quaritor.mobicontrol;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.agent.AgentInjectorProvider;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.encryption.StorageEncryptionAction;
import net.quaritor.mobicontrol.encryption.StorageEncryptionSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelper;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The shared core as the agent's start joins it: detection, module choice, bus, settings, logging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class CoreTest {
    private static final String STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
    private static final String SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";

    private final Application application = AgentDevice.application();

    /**
     * A second injector from the agent's own provider, as after a restart of the agent.
     */
    private Injector restart() {
        BaseApplication.getInjector().getInstance(MessageBus.class).sendMessageSilently(SHUTDOWN);
        final Injector injector = new AgentInjectorProvider(application).get();
        injector.getInstance(MessageBus.class).sendMessageSilently(STARTUP);
        return injector;
    }

    @Test
    public void injectorPicksOneModulePerIdForTheDetectedConfiguration() {
        final Injector injector = BaseApplication.getInjector();
        assertEquals(Vendor.GENERIC, injector.getInstance(AgentConfiguration.class).getApiConfiguration().getVendor());
        assertTrue(injector.getInstance(SQLiteOpenHelper.class) instanceof Android30SQLiteOpenHelper);
    }

    @Subscribe(@To("test.destination"))
    static class Recorder implements MessageListener {
        final List<String> received = new ArrayList<>();

        @Override
        public void receive(final Message message) {
            received.add(message.getAction());
        }
    }

    @Test
    public void busDeliversToSubscribedListenersAndReportsFailuresAsTheSenderAsks() throws Exception {
        final MessageBus bus = AgentDevice.get(MessageBus.class);
        final Recorder subscribed = AgentDevice.get(Recorder.class);
        final MessageListener failing = new MessageListener() {
            @Override
            public void receive(final Message message) throws MessageListenerException {
                throw new MessageListenerException("refused " + message.getAction());
            }
        };
        final Recorder after = new Recorder();
        bus.registerListener("test.destination", failing);
        bus.registerListener("test.destination", after);

        bus.sendMessage(Message.forDestinationAndAction("test.destination", "one"), Senders.continueOnFailure());
        assertEquals(Collections.singletonList("one"), subscribed.received);
        assertEquals(Collections.singletonList("one"), after.received);

        try {
            bus.sendMessage(Message.forDestinationAndAction("test.destination", "two"));
            fail("a failing listener stops a simple send");
        } catch (final MessageBusException expected) {
            assertEquals(Collections.singletonList("one"), after.received);
        }
    }

    @Test
    public void settingsOutliveTheInjectorInTheDatabaseMadeFromTheAsset() {
        final StorageKey key = StorageKey.forSectionAndKey("Comm", "RetryDelay");
        AgentDevice.get(SettingsStorage.class).setValue(key, StorageValue.fromInt(30));

        final Injector again = restart();
        assertEquals(Integer.valueOf(30), again.getInstance(SettingsStorage.class).getValue(key).getInteger().get());
        again.getInstance(DatabaseHelper.class).getDatabase().rawQuery("SELECT * FROM pending_actions", null).close();
    }

    @Test
    public void olderDatabaseIsUpgradedThroughTheHandlers() {
        AgentDevice.get(DatabaseHelper.class).close();
        final File path = application.getDatabasePath("settings");
        assertTrue(path.delete());
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT)");
        old.execSQL("INSERT INTO settings (name, value) VALUES ('Geofencing-Agent.LastGeolocation', '43.65,-79.38')");
        old.execSQL("INSERT INTO settings (name, value) VALUES ('StEnc.cmd_internal', 'ENCRYPT')");
        old.setVersion(6);
        old.close();

        final Injector upgraded = restart();
        final String value = upgraded.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Geofencing-Agent", "LastGeolocation")).getString().get();
        assertTrue(value, value.startsWith("{") && value.contains("43.65") && value.contains("-79.38"));
        assertEquals(StorageEncryptionAction.ENCRYPT, upgraded.getInstance(StorageEncryptionSettingsStorage.class).getInternalStorageAction());
    }

    @Test
    public void logLinesReachTheFileLoggingModuleNames() throws Exception {
        AgentDevice.get(Logger.class).error("[CoreTest][log] - %s", "written to the file");
        final File file = new File(application.getDir("logs", 0), "mobicontrol.log");
        for (int i = 0; i < 50 && !(file.exists() && read(file).contains("written to the file")); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(file).contains("[CoreTest][log] - written to the file"));
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
