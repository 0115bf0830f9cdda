package net.quaritor.mobicontrol.network;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PolicyDevice.SamsungApplication.class)
public class NetworkProbeTest {
    @Test
    public void probe() throws Exception {
        final Map<String, ApplyCommandHandler> apply = AgentDevice.get(Key.get(new TypeLiteral<Map<String, ApplyCommandHandler>>() { }, ApplyHandlers.class));
        System.out.println("PROBE apply " + apply.keySet());
        final Map<String, ScriptCommand> cmds = AgentDevice.get(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() { }, Commands.class));
        System.out.println("PROBE cmds " + cmds.keySet());
        for (final String k : apply.keySet()) {
            apply.get(k);
        }
        for (final String k : cmds.keySet()) {
            try {
                cmds.get(k);
            } catch (RuntimeException e) {
                System.out.println("PROBE fail " + k + " " + e);
            }
        }
    }
}
