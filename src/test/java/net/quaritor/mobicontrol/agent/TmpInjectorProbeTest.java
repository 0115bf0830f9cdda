package net.quaritor.mobicontrol.agent;

import com.google.inject.CreationException;
import com.google.inject.spi.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TmpInjectorProbeTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        android.content.pm.PackageInfo platform = new android.content.pm.PackageInfo();
        platform.packageName = "android";
        platform.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a02820101")};
        pm.installPackage(platform);
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a02820102")};
        try {
            new AgentInjectorProvider(RuntimeEnvironment.getApplication()).get();
            System.out.println("PROBE OK");
        } catch (CreationException e) {
            for (Message m : e.getErrorMessages()) {
                System.out.println("PROBE: " + m.getMessage().split("\n")[0] + " @ " + m.getSources());
            }
        }
    }
}
