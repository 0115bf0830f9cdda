package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Stage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.bootstrap.ApplicationMetaDataReader;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.AssetManagerAdapter;
import net.quaritor.mobicontrol.configuration.DefaultAgentConfigurationManager;
import net.quaritor.mobicontrol.configuration.SupportedApiConfigurationDetector;
import net.quaritor.mobicontrol.configuration.SupportedRcConfigurationDetector;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.configuration.mdmdetector.GenericDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.MdmDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungKnoxDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungMdmDetector;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.logging.LoggingModule;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.module.AggregateModule;
import net.quaritor.mobicontrol.module.GuiceChef;
import net.quaritor.mobicontrol.module.ModuleVisitor;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.module.SupportedApiManagerModule;
import net.quaritor.mobicontrol.pipeline.PipelineModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelper;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.StorageModule;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.storage.helper.DefaultSQLiteOpenHelperModule;
import net.quaritor.mobicontrol.util.OsVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared core as the agent's start joins it: detection, module choice, bus, settings, logging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreTest {
    private static final String STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
    private static final String SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";

    private final Application application = RuntimeEnvironment.getApplication();
    private Injector injector;

    /**
     * A device whose platform and agent are signed with different keys: the generic configuration.
     */
    @Before
    public void signPackages() {
        final ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[]{new Signature("0a0b0c")};
        packageManager.installPackage(platform);
        packageManager.getInternalMutablePackageInfo(application.getPackageName()).signatures = new Signature[]{new Signature("0d0e0f")};
    }

    @After
    public void shutDown() {
        if (injector != null) {
            injector.getInstance(MessageBus.class).sendMessageSilently(SHUTDOWN);
        }
    }

    private Injector startCore() {
        final List<MdmDetector> detectors = new ArrayList<>();
        detectors.add(new SamsungDetector(new SamsungMdmDetector(application), new SamsungKnoxDetector(application),
                new ApplicationMetaDataReader(application)));
        detectors.add(new GenericDetector());
        final ApplicationSignatureDetector signatureDetector =
                new ApplicationSignatureDetector(application, new CertificateDetector(application.getPackageManager()));
        final DefaultAgentConfigurationManager manager = new DefaultAgentConfigurationManager(
                new SupportedApiConfigurationDetector(application, new AssetManagerAdapter(application), detectors,
                        signatureDetector, Build.VERSION.SDK_INT, OsVersion.getManufacturerName(), OsVersion.getModel()),
                new SupportedRcConfigurationDetector(application), new AgentConfigurationStorage(application));
        final AgentConfiguration configuration = manager.detectAgentConfiguration();
        assertEquals(Vendor.GENERIC, configuration.getApiConfiguration().getVendor());

        final List<Class<? extends AbstractModule>> modules = Arrays.<Class<? extends AbstractModule>>asList(
                MessageBusModule.class, ExecutorModule.class, PipelineModule.class, StorageModule.class,
                DefaultSQLiteOpenHelperModule.class, Android30SQLiteOpenHelperModule.class, SettingsModule.class,
                AndroidModule.class);
        final AggregateModule root = new AggregateModule(Collections.<ModuleVisitor>emptyList());
        root.addModule(new SupportedApiManagerModule(manager, configuration));
        root.addModule(new LoggingModule(application, "core.log", "core"));
        root.addModules(GuiceChef.from(new ModulesRegistry(modules).getRegistry())
                .findRecipeFor(configuration.getApiConfiguration()).createModules(application));
        injector = Guice.createInjector(Stage.PRODUCTION, root);
        injector.getInstance(MessageBus.class).sendMessageSilently(STARTUP);
        return injector;
    }

    @Test
    public void injectorPicksOneModulePerIdForTheDetectedConfiguration() {
        final Injector started = startCore();
        assertTrue(started.getInstance(SQLiteOpenHelper.class) instanceof Android30SQLiteOpenHelper);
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
        final Injector started = startCore();
        final MessageBus bus = started.getInstance(MessageBus.class);
        final Recorder subscribed = started.getInstance(Recorder.class);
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
        startCore().getInstance(SettingsStorage.class).setValue(key, StorageValue.fromInt(30));
        shutDown();

        final Injector again = startCore();
        assertEquals(Integer.valueOf(30), again.getInstance(SettingsStorage.class).getValue(key).getInteger().get());
        again.getInstance(DatabaseHelper.class).getDatabase().rawQuery("SELECT * FROM pending_actions", null).close();
    }

    @Test
    public void olderDatabaseIsUpgradedThroughTheHandlers() {
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("settings"), null);
        old.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT)");
        old.execSQL("INSERT INTO settings (name, value) VALUES ('Geofencing-Agent.LastGeolocation', '43.65,-79.38')");
        old.setVersion(6);
        old.close();

        final String value = startCore().getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Geofencing-Agent", "LastGeolocation")).getString().get();
        assertTrue(value, value.contains("43.65") && value.contains("-79.38") && value.startsWith("{"));
    }

    @Test
    public void logLinesReachTheFileLoggingModuleNames() throws Exception {
        startCore().getInstance(Logger.class).error("[CoreTest][log] - %s", "written to the file");
        final File file = new File(application.getDir("logs", 0), "core.log");
        for (int i = 0; i < 50 && !(file.exists() && read(file).contains("written to the file")); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(file).contains("[CoreTest][log] - written to the file"));
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
