/*
 * Adds the "ftp" script keyword, backed by FtpCommand, and binds DownloadManager to a single
 * shared FtpDownloadManager.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.ftp.DownloadManager;
import net.quaritor.mobicontrol.ftp.FtpCommand;
import net.quaritor.mobicontrol.ftp.FtpDownloadManager;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@Id("download_manager")
public class DownloadManagerModule extends FeatureModule {

    @Override
    public void configure() {
        final MapBinder<String, ScriptCommand> mapBinder = getScriptCommandBinder();
        configureCommands(mapBinder);
        bind(DownloadManager.class)
                .to(FtpDownloadManager.class)
                .in(Singleton.class);
    }

    /**
     * The key is lower case because the executor matches lowercased command names; subclasses can
     * override this to add more download keywords.
     */
    protected void configureCommands(MapBinder<String, ScriptCommand> mapBinder) {
        mapBinder.addBinding("ftp").to(FtpCommand.class).in(Singleton.class);
    }
}
