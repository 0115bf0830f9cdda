package net.quaritor.mobicontrol.scratch;

import com.google.inject.CreationException;
import com.google.inject.spi.Message;

import net.quaritor.mobicontrol.agent.AgentInjectorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = net.quaritor.mobicontrol.agent.AgentDevice.NewProcessApplication.class)
public class PoliciesScratchTest {
    @Test
    public void dump() {
        try {
            new AgentInjectorProvider(RuntimeEnvironment.getApplication()).get();
            System.out.println("SCRATCH: injector OK");
        } catch (CreationException e) {
            for (Message m : e.getErrorMessages()) {
                String text;
                try { text = m.getMessage(); } catch (Throwable t) { text = "<unformattable>"; }
                System.out.println("SCRATCH: " + text + " | " + m.getSources() + " | " + m.getCause());
            }
        }
    }
}
