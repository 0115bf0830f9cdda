/*
 * Registers the agent's built-in script commands and the services that run them with Guice.
 * configure first binds shared singletons. It then fills the script-command map binder through
 * configureCommands, which subclasses can override to add or change keywords. Last, it binds the
 * executors that consume that map. DefaultCommandExecutor looks each parsed command name up in
 * this map, so the map keys act as the keywords of the script language.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.agent.command.SendDebugReportCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.network.command.ListNetworkDetailsCommand;
import net.quaritor.mobicontrol.network.command.ShowIpAddressCommand;
import net.quaritor.mobicontrol.processor.UnsupportedFeatureManager;
import net.quaritor.mobicontrol.script.command.AgentWipeCommand;
import net.quaritor.mobicontrol.script.command.CommentCommand;
import net.quaritor.mobicontrol.script.command.ConnectCommand;
import net.quaritor.mobicontrol.script.command.DeviceRenameCommand;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.script.command.DisconnectCommand;
import net.quaritor.mobicontrol.script.command.LockdownOrientationCommand;
import net.quaritor.mobicontrol.script.command.LogCommand;
import net.quaritor.mobicontrol.script.command.MessageBoxCommand;
import net.quaritor.mobicontrol.script.command.PromptPasswordChangeCommand;
import net.quaritor.mobicontrol.script.command.ReloadRootCaCommand;
import net.quaritor.mobicontrol.script.command.SleepCommand;
import net.quaritor.mobicontrol.script.command.SleepExCommand;
import net.quaritor.mobicontrol.script.command.StartCommand;
import net.quaritor.mobicontrol.script.command.SwitchConfigCommand;
import net.quaritor.mobicontrol.script.command.WriteProfStringCommand;
import net.quaritor.mobicontrol.script.command.WriteSecureProfStringCommand;
import net.quaritor.mobicontrol.script.command.file.CopyCommand;
import net.quaritor.mobicontrol.script.command.file.DeleteCommand;
import net.quaritor.mobicontrol.script.command.file.MkDirCommand;
import net.quaritor.mobicontrol.script.command.file.RemoveFolderCommand;
import net.quaritor.mobicontrol.script.command.file.RestartAgent;

public abstract class BaseScriptModule extends FeatureModule {

    @Override
    public void configure() {
        // One UnsupportedFeatureManager instance is shared by everything that injects it.
        bind(UnsupportedFeatureManager.class).in(Singleton.class);
        // The binder comes from the inherited FeatureModule helper; DownloadManagerModule uses the
        // same helper to add its own keyword.
        final MapBinder<String, ScriptCommand> mapBinder = getScriptCommandBinder();
        configureCommands(mapBinder);

        // Commands whose name has no entry in the map are handed to this handler instead of being
        // executed.
        bind(UnsupportedCommandHandler.class)
                .to(UnsupportedScriptCommandHandler.class);
        // Singleton scope means every injection point shares one executor, and because its execute
        // is synchronized, scripts passed to it run one after another rather than interleaved.
        bind(CommandExecutor.class)
                .to(DefaultCommandExecutor.class)
                .in(Singleton.class);
        // Only injection points annotated with @ScriptFile receive the file executor; a plain
        // ScriptFileExecutor is not bound here.
        bind(ScriptFileExecutor.class)
                .annotatedWith(ScriptFile.class)
                .to(DefaultScriptFileExecutor.class);
    }

    /**
     * Keys must be lower case, because ScriptCommandDescriptor.getName lowercases the first token
     * before the lookup: "DEL x" finds "del", while a key containing capitals would never match. A
     * subclass that overrides this and still wants these keywords must call super. Guice's
     * MapBinder rejects a key bound twice unless duplicates are permitted, so a subclass cannot
     * simply re-add one of these names with another class.
     */
    protected void configureCommands(final MapBinder<String, ScriptCommand> mapBinder) {
        // A line starting with ";" or "rem" is a comment; both keywords resolve to CommentCommand.
        mapBinder.addBinding(";").to(CommentCommand.class).in(Singleton.class);
        mapBinder.addBinding("rem").to(CommentCommand.class).in(Singleton.class);
        mapBinder.addBinding("devrename").to(DeviceRenameCommand.class).in(Singleton.class);
        mapBinder.addBinding("log").to(LogCommand.class).in(Singleton.class);
        mapBinder.addBinding("showmessagebox").to(MessageBoxCommand.class).in(Singleton.class);
        mapBinder.addBinding("start").to(StartCommand.class).in(Singleton.class);
        mapBinder.addBinding("writeprivateprofstring").to(WriteProfStringCommand.class).in(Singleton.class);
        mapBinder.addBinding("writesecureprofstring").to(WriteSecureProfStringCommand.class).in(Singleton.class);
        mapBinder.addBinding("connect").to(ConnectCommand.class).in(Singleton.class);
        mapBinder.addBinding("disconnect").to(DisconnectCommand.class).in(Singleton.class);
        mapBinder.addBinding("lockdownorientation").to(LockdownOrientationCommand.class).in(Singleton.class);
        // Names with a double underscore prefix are ordinary map entries; the executor treats them
        // like any other command name.
        mapBinder.addBinding("__switch").to(SwitchConfigCommand.class).in(Singleton.class);
        mapBinder.addBinding("restartagent").to(RestartAgent.class).in(Singleton.class);
        mapBinder.addBinding("__agentwipe").to(AgentWipeCommand.class).in(Singleton.class);
        mapBinder.addBinding("copy").to(CopyCommand.class).in(Singleton.class);
        mapBinder.addBinding("del").to(DeleteCommand.class).in(Singleton.class);
        // rmdir/rd and mkdir/md below are pairs of aliases for the same command class, as in DOS
        // shells.
        mapBinder.addBinding("rmdir").to(RemoveFolderCommand.class).in(Singleton.class);
        mapBinder.addBinding("rd").to(RemoveFolderCommand.class).in(Singleton.class);
        mapBinder.addBinding("mkdir").to(MkDirCommand.class).in(Singleton.class);
        mapBinder.addBinding("md").to(MkDirCommand.class).in(Singleton.class);
        mapBinder.addBinding("promptpasswordchange").to(PromptPasswordChangeCommand.class).in(Singleton.class);
        mapBinder.addBinding("disableunenroll").to(DisableUnenrollCommand.class).in(Singleton.class);
        mapBinder.addBinding("sleep").to(SleepCommand.class).in(Singleton.class);
        mapBinder.addBinding("sleepex").to(SleepExCommand.class).in(Singleton.class);
        mapBinder.addBinding("__reloadrootca").to(ReloadRootCaCommand.class).in(Singleton.class);
        mapBinder.addBinding("sendreport").to(SendDebugReportCommand.class).in(Singleton.class);
        mapBinder.addBinding("ifconfig").to(ListNetworkDetailsCommand.class).in(Singleton.class);
        mapBinder.addBinding("ipaddr").to(ShowIpAddressCommand.class).in(Singleton.class);
    }
}
