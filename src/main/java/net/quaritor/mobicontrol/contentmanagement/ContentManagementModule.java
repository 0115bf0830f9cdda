package net.quaritor.mobicontrol.contentmanagement;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryWipeListener;

/**
 * The content library: the file lists the server sends, their downloads and the listeners the
 * library screen follows.
 */
@Id("content-management")
public class ContentManagementModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(ContentLibraryStorage.class).in(Singleton.class);
        // eager: both follow bus messages (connection ready, agent wipe) from the start
        bind(ContentLibraryStatusListener.class).asEagerSingleton();
        bind(ContentLibraryWipeListener.class).asEagerSingleton();
    }
}
