package net.quaritor.mobicontrol.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the agent: mvn -q -B test -Dtest=AgentStart -Dseconds=N [-Dport=P] [-Dtls=true].
 * Writes the setup.ini the agent reads from external storage, pointing at the deployment server
 * stand-in on 127.0.0.1:P (5494 by default; start it first with
 * {@code java -cp target/classes:$(cat target/classpath.txt) net.quaritor.standin.DeploymentServerPeer --port P}),
 * starts the agent from its splash screen, writes the screen it shows to a PNG whose path it
 * prints, and keeps the agent and its service running for N seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentStart.SetupIniApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgentStart {

    /**
     * The agent on a device whose external storage holds a setup.ini.
     */
    public static class SetupIniApplication extends AgentDevice.NewProcessApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            try {
                Files.write(new File(Environment.getExternalStorageDirectory(), "setup.ini").toPath(), String.format(
                        "[Connection]\nDeploySvr1=127.0.0.1:%d\n[Info]\nSiteName=Site\n[Device]\nDeviceName=Agent\n"
                                + "DeviceClass=Class\n[Comm]\nTLS=%s\nRetryDelay=5000\n",
                        Integer.getInteger("port", 5494), Boolean.getBoolean("tls") ? "1" : "0")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
            super.attachBaseContext(base);
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final long settled = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3);
        final long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Integer.getInteger("seconds", 0));
        boolean shown = false;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            AgentDevice.runStartedServices();
            final Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && (next.getComponent() == null || !screen.getPackageName().equals(next.getComponent().getPackageName()))) {
                // A screen of the system, such as the device-admin activation, would open here.
                System.out.println("[AgentStart] system screen " + next.getAction());
            } else if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                System.out.println("[AgentStart] showing " + screen.getClass().getName());
            } else if (!shown && System.currentTimeMillis() > settled) {
                System.out.println("[AgentStart] screen: " + draw(screen).getAbsolutePath());
                shown = true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end || !shown);
        AgentDevice.shutDown();
    }

    private static File draw(final Activity activity) throws IOException {
        final File png = File.createTempFile("agent-screen-", ".png");
        final View view = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
