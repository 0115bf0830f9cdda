package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.appcontrol.SampleApk;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application catalog and the content library screens of the main screen, fed by a loopback
 * web server and by the deployment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsScreensTest {
    private static final long TIMEOUT = 20000;
    private static final int CONTENT_INFO = 80;
    private static final int CONTENT_SYNC = 81;
    private static final int CONTENT_BLOCK = 82;
    /** 2024-03-01 in Windows file time (100 ns steps since 1601). */
    private static final long MARCH_2024 = (1709251200000L + 11644473600000L) * 10000L;

    private DeploymentServerPeer server;
    private HttpServer web;
    private ActivityController<Main> screen;

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
        if (web != null) {
            web.stop(0);
        }
    }

    /** Connects the agent to a new server stand-in, which sends a device configuration first. */
    private void connect() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        server.queue(DeploymentServerPeer.DEVICE_CONFIG, DeploymentServerPeer.config("DeviceID=\"D-1\";"));
        AgentDevice.configure(server.getPort());
        AgentDevice.startService();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        AgentDevice.awaitState(net.quaritor.comm.communication.statemachine.StateId.CONNECTED);
    }

    private void serve(final String path, final String type, final byte[] body) {
        web.createContext(path, new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    /** A plain square icon of the colour, as PNG. */
    private static byte[] icon(final int rgb) throws IOException {
        final BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * Opens the main screen's menu entry (0 device configuration, 1 catalog, 2 library), closing
     * the screen opened before, whose catalog listener would otherwise act on the same messages.
     */
    private Main open(final int entry) {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(Main.class).setup();
        final Main main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> rows(final Main main, final int textId) {
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        final List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    private static Intent awaitStarted(final String action) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(application()).getNextStartedActivity();
                return started[0] != null && (action == null || action.equals(started[0].getAction()));
            }
        });
        return started[0];
    }

    @Test
    public void catalogIsFetchedListedFilteredAndSortedAndItsAppsInstalledOrOpenedInTheStore() throws Exception {
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String site = "http://127.0.0.1:" + web.getAddress().getPort();
        serve("/catalog/json/42", "application/json", ("{\"Apps\":["
                + "{\"Name\":\"Sample\",\"AppID\":\"" + SampleApk.PACKAGE + "\",\"Type\":\"Enterprise\",\"Vendor\":\"Zeta\",\"Description\":\"A sample\",\"IconURL\":\"" + site + "/icons/sample.png\","
                + "\"Version\":\"1.0\",\"InstallURL\":\"" + site + "/apps/sample.apk\"},"
                + "{\"Name\":\"Notes\",\"AppID\":\"com.example.notes\",\"Type\":\"Enterprise\",\"Vendor\":\"Alpha\",\"Description\":\"Notes\",\"IconURL\":\"" + site + "/icons/notes.png\",\"Version\":\"2.0\"},"
                + "{\"Name\":\"Atlas\",\"AppID\":\"com.example.atlas\",\"Type\":\"Consumer\",\"Vendor\":\"Example\",\"Description\":\"Maps\",\"Version\":\"3.0\"}"
                + "]}").getBytes(StandardCharsets.UTF_8));
        serve("/apps/sample.apk", "application/vnd.android.package-archive", SampleApk.bytes());
        serve("/icons/sample.png", "image/png", icon(0x2e7d32));
        serve("/icons/notes.png", "image/png", icon(0xf9a825));
        web.start();
        AgentDevice.set("AppCatalogue", "CatalogURL", site + "/catalog/42");
        connect();
        final AppCatalogStorage catalog = get(AppCatalogStorage.class);
        // the configuration makes the connection ready, and the catalog is fetched 10 s later
        assertTrue(server.await(DeploymentServerPeer.DEVICE_CONFIG, TIMEOUT).isResponse());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AgentDevice.passTime(1000);
                return catalog.getAppCatalogCache().getFullAppCatEntries().size() == 3;
            }
        });
        // then the icons (Atlas has none and keeps the default one); the fetch ends with the
        // count of new entries for the menu badge
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return catalog.getNewItemCount() == 3;
            }
        });
        for (final AppCatalogEntry entry : catalog.getAppCatalogCache().getFullAppCatEntries()) {
            assertEquals(entry.getName(), entry.getIconUrls() != null, new File(entry.getFullIconPath()).isFile());
        }

        Main main = open(1);
        assertEquals(1, catalog.getAppCatalogCache().getNumberOfMarketApp());
        if (catalog.getAppCatalogCache().isMarketTab()) {
            ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Notes, Sample]", rows(main, R.id.friendlyName).toString());
        Screens.save(main, "app-catalog");
        main.findViewById(R.id.title_search_button).performClick();
        ((TextView) main.findViewById(R.id.title_search_text)).setText("Sam");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Sample]", rows(main, R.id.friendlyName).toString());
        // the filter stays in the catalog cache until the search text is cleared
        ((TextView) main.findViewById(R.id.title_search_text)).setText("");
        shadowOf(Looper.getMainLooper()).idle();

        catalog.setSortFlag(3);
        main = open(1);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Alpha, Zeta]", rows(main, R.id.vendor_name).toString());

        final ListView enterprise = (ListView) main.findViewById(android.R.id.list);
        enterprise.getAdapter().getView(enterprise.getHeaderViewsCount() + 1, null, enterprise)
                .findViewById(R.id.downloadButton).performClick();
        final Intent installer = awaitStarted(null);
        assertEquals(GenericAppInstallationActivityProxy.class.getName(), installer.getComponent().getClassName());
        assertTrue(installer.getStringExtra("apk").endsWith("sample.apk"));
        assertEquals(SampleApk.bytes().length, new File(installer.getStringExtra("apk")).length());

        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView market = (ListView) main.findViewById(android.R.id.list);
        market.getAdapter().getView(market.getHeaderViewsCount(), null, market).findViewById(R.id.downloadButton).performClick();
        final Intent store = awaitStarted(Intent.ACTION_CHOOSER);
        assertEquals("market://details?id=com.example.atlas",
                ((Intent) store.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** A content transfer start (1) or end (2). */
    private static SotiDataBuffer contentSync(final int status, final int files, final long size) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(status);
        body.writeInt(files);
        body.writeLong(size);
        body.writeInt(0);
        return body;
    }

    /** Sends a content list of one file, report.txt, and waits until the agent has stored it. */
    private ContentLibraryStorage storeContentList(final String folder, final int size) throws Exception {
        server.send(CONTENT_INFO, 0, DeploymentServerPeer.contentList(folder, "report.txt", size, MARCH_2024));
        assertTrue("list acknowledged", server.await(CONTENT_INFO, TIMEOUT).isResponse());
        final ContentLibraryStorage storage = get(ContentLibraryStorage.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storage.getItem(1, 1) != null;
            }
        });
        return storage;
    }

    @Test
    public void aContentWipeRemovesTheFoldersOfTheFiles() throws Exception {
        connect();
        final ContentLibraryStorage storage = storeContentList("%contentmgmt%\\docs\\", 1);
        // the folder the download would write the file into
        final File folder = storage.getItem(1, 1).getFile().getParentFile();
        folder.mkdirs();
        storage.deleteAllFilesAndFoldersAndData();
        assertFalse(folder.exists());
    }

    @Test
    public void contentListIsStoredAndShownAndAFileDownloadedAndOpened() throws Exception {
        // the download needs free internal storage, which the device info reads at connection
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        connect();
        final byte[] text = "quarterly report".getBytes(StandardCharsets.UTF_8);
        final ContentLibraryStorage storage = storeContentList("%contentmgmt%\\", text.length);

        final Main main = open(2);
        assertEquals("[report.txt]", rows(main, R.id.cm_file_name).toString());
        Screens.save(main, "content-library");
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        final DeploymentServerPeer.Packet request = server.await(CONTENT_INFO, TIMEOUT);
        assertNotNull("download asked for", request);
        assertFalse(request.isResponse());
        final SotiDataBuffer asked = request.body();
        asked.skipBytes(4 * 6 + 8 + 8);
        assertEquals("creation time as the server sent it", MARCH_2024, asked.readLong());

        // the transfer starts (81): the agent answers with the block size it takes
        server.send(CONTENT_SYNC, 0, contentSync(1, 1, text.length));
        final DeploymentServerPeer.Packet started = server.await(CONTENT_SYNC, TIMEOUT);
        assertTrue(started.isResponse());
        final SotiDataBuffer answer = started.body();
        assertEquals(1, answer.readInt());
        assertEquals(1, answer.readInt());
        assertEquals(text.length, answer.readLong());
        assertEquals(100 * 1024, answer.readInt());
        // a content block (82) is acknowledged
        final SotiDataBuffer empty = new SotiDataBuffer();
        empty.writeInt(0);
        empty.writeBuffer(new SotiDataBuffer());
        empty.writeInt(0);
        empty.writeInt(0);
        empty.writeInt(0);
        server.send(CONTENT_BLOCK, 0, empty);
        assertTrue(server.await(CONTENT_BLOCK, TIMEOUT).isResponse());

        final SotiDataBuffer block = new SotiDataBuffer();
        // status: flags (content) in the upper 16 bits, command (last block) in the lower ones
        block.writeInt((4 << 16) | 200);
        block.writeInt(0);
        final SotiDataBuffer data = new SotiDataBuffer();
        data.write(text);
        block.writeBuffer(data);
        block.writeInt(1);
        block.writeInt(1);
        block.writeInt(1);
        server.send(DeploymentServerPeer.FILE_BLOCK, 0, block);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final ContentInfoItem item = storage.getItem(1, 1);
                return item.isDownloaded();
            }
        });
        server.send(CONTENT_SYNC, 0, contentSync(2, 0, 0));
        assertTrue(server.await(CONTENT_SYNC, TIMEOUT).isResponse());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        final Intent viewer = awaitStarted(Intent.ACTION_VIEW);
        assertEquals("quarterly report", new String(java.nio.file.Files.readAllBytes(
                new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
