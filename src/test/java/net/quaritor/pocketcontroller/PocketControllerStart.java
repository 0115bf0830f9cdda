package net.quaritor.pocketcontroller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.MainActivity;
import net.quaritor.standin.PcClientPeer;
import net.quaritor.standin.RegistrationServicePeer;
import net.quaritor.standin.ShadowNativeScreenEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the remote-control app: mvn -q -B test -Dtest=PocketControllerStart -Dseconds=N.
 * Starts the app with its main screen on the Robolectric device, writes the screen to a PNG whose
 * path it prints, and keeps the remote-control (5493) and discovery (5496) servers listening on
 * loopback for N seconds, with the registration stand-in it starts (port -DregistrationPort, any
 * free one by default) as the app's registration service. Drive it with
 * {@link PcClientPeer}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PocketControllerDevice.PlatformSignedApplication.class,
        shadows = {ShadowNativeScreenEngine.class, PocketControllerDevice.InputDispatcher.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PocketControllerStart {

    @Test
    public void start() throws Exception {
        try (RegistrationServicePeer registration = new RegistrationServicePeer(Integer.getInteger("registrationPort", 0)).start()) {
            BaseApplication.getInjector().getInstance(PocketControllerSettings.class).setRegistrationServiceUrl(registration.getUrl());
            PocketControllerDevice.runStartedServices();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            PocketControllerDevice.idle();

            final File png = File.createTempFile("pocketcontroller-screen-", ".png");
            final View screen = main.getWindow().getDecorView();
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[PocketControllerStart] screen: " + png.getAbsolutePath());
            System.out.println("[PocketControllerStart] remote control on 127.0.0.1:" + PcClientPeer.SESSION_PORT
                    + ", discovery on 127.0.0.1:" + PcClientPeer.DISCOVERY_PORT
                    + ", registration stand-in at " + registration.getUrl());

            final long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Integer.getInteger("seconds", 0));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                PocketControllerDevice.runStartedServices();
                Thread.sleep(50);
            }
            PocketControllerDevice.shutDown();
        }
    }
}
