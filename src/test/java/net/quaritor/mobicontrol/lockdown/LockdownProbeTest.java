package net.quaritor.mobicontrol.lockdown;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.agent.AgentInjectorProvider;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.pendingaction.PendingActionModule;
import net.quaritor.mobicontrol.policy.PolicyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import net.quaritor.mobicontrol.agent.AgentApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = net.quaritor.mobicontrol.agent.AgentDevice.NewProcessApplication.class)
public class LockdownProbeTest {
    @Test
    public void probe() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Field f = AgentInjectorProvider.class.getDeclaredField("MODULES");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        final List<Class<? extends AbstractModule>> modules = new ArrayList<>((List<Class<? extends AbstractModule>>) f.get(null));
        modules.add(GenericLockdownModule.class);
        modules.add(EnterpriseLockdownModule.class);
        modules.add(PendingActionModule.class);
        modules.add(PolicyModule.class);
        System.out.println("MODULES " + modules);
        Injector injector = null;
        try {
        injector = new AgentInjectorProvider(app) {
            @Override
            protected ModulesRegistry createModulesRegistry() {
                return new ModulesRegistry(modules);
            }
        }.get();
        } catch (com.google.inject.CreationException e) {
            for (com.google.inject.spi.Message m : e.getErrorMessages()) {
                String t;
                try { t = m.getMessage(); } catch (Throwable x) { t = "?"; }
                Object c = m.getErrorDetail() == null ? null : m.getErrorDetail().getClass().getSimpleName();
                System.out.println("GUICE " + c + " | " + String.valueOf(t).replace('\n', ' ').substring(0, Math.min(300, String.valueOf(t).length())) + " | " + m.getSources());
            }
            return;
        }
        System.out.println("PROBE OK " + injector.getInstance(LockdownProcessor.class));
    }
}
