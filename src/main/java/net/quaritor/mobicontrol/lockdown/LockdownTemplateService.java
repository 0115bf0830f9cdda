/*
 * Turns the stored general and speed lockdown profiles into kiosk menu HTML and launches
 * KioskActivity with the page URL and menu of the selected profile. loadLockdownProfiles reads
 * both profiles from LockdownStorage, builds one HTML page per profile with MenuMarkupBuilder and
 * caches it in kioskMenuPages under the profile id. The profile getters load lazily whenever their
 * field is null, and getCurrentProfile chooses between them by the id held in LockdownStorage. A
 * message on the menu refresh topic runs refreshKioskActivity, which ties these steps together;
 * the synchronized methods share the profile fields and the page cache under the instance lock.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.lockdown.template.MenuMarkupBuilder;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Building html menu from lockdown profiles and triggering {@link KioskActivity} menu page
 */
@Subscriber
public class LockdownTemplateService {
    private static final String PAGE_URL = "PAGE_URL";
    private static final String MENU_HTML = "MENU_HTML";

    private final LockdownStorage lockdownStorage;
    private final MenuMarkupBuilder menuMarkupBuilder;
    private final Context context;
    private final Logger logger;

    /**
     * Cache of built menu HTML keyed by profile id; it is cleared and rebuilt on each load that
     * finds a kiosk section, so it holds at most one page per distinct id.
     */
    private final Map<Integer, String> kioskMenuPages = new HashMap<Integer, String>();
    /**
     * Both profile fields stay null while storage has no kiosk section; the speed profile also
     * stays null while speed lockdown is disabled.
     */
    private LockdownGeneralProfile genericProfile;
    private LockdownSpeedProfile speedProfile;

    @Inject
    public LockdownTemplateService(@NotNull final LockdownStorage lockdownStorage,
                                   @NotNull final MenuMarkupBuilder menuMarkupBuilder,
                                   @NotNull final Context context,
                                   @NotNull final Logger logger) {
        this.lockdownStorage = lockdownStorage;
        this.menuMarkupBuilder = menuMarkupBuilder;
        this.context = context;
        this.logger = logger;
    }

    /**
     * Only forwards to storage and does not rebuild the cached pages; getCurrentProfile reads the
     * id from storage on each call, so it sees the change.
     */
    void setCurrentProfile(final LockdownProfile profile) {
        lockdownStorage.setCurrentProfile(profile);
    }

    /**
     * Subscribe to a messages to refresh the menu
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lockdown.menu.refresh"))
    void refreshKioskActivity() {
        logger.debug(String.format("[LockdownTemplateService][refreshKioskActivity]"));

        // NEW_TASK lets startActivity work when the context is not an Activity, and MULTIPLE_TASK
        // together with it lets a new task be created even if one already exists.
        final Intent intent = new Intent(context, KioskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        final Bundle profileData = new Bundle();
        // The current profile is read once, so the URL and the menu come from the same profile.
        LockdownProfile currentProfile = getCurrentProfile();
        // When no current profile resolves, for example storage points at the speed profile while
        // speed lockdown is off, the general profile is used instead.
        if (currentProfile == null) {
            currentProfile = getLockdownGeneralProfile();
        }
        // Reached when loading produced no general profile, such as when the kiosk section is
        // missing; no activity is started then.
        if (currentProfile == null) {
            logger.error("[LockdownTemplateService][refreshKioskActivity] no lockdown profile loaded");
            return;
        }
        profileData.putString(PAGE_URL, currentProfile.getKioskPageUrl());
        // If the cache has no page for this profile id, the placeholder page from getKioskMenuHtml
        // is sent instead.
        profileData.putString(MENU_HTML, getKioskMenuHtml(currentProfile));
        intent.putExtras(profileData);
        context.startActivity(intent);
    }

    /**
     * Load lockdown profiles from settings storage
     */
    public synchronized void loadLockdownProfiles() {
        logger.debug("[LockdownTemplateService][loadLockdownProfiles] begin");

        // Returning early leaves earlier profiles and cached pages untouched, so if the section
        // disappears after a load, the old menus are still served.
        if (!lockdownStorage.isKioskSectionExists()) {
            return;
        }
        genericProfile = lockdownStorage.loadGeneralLockdownProfile();
        // Reading the speed profile only when it is enabled resets the field to null after speed
        // lockdown is switched off.
        speedProfile = lockdownStorage.isSpeedLockdownEnabled() ? lockdownStorage.loadSpeedLockdownProfile() : null;

        // Cleared before rebuilding so that pages for profiles that are no longer loaded do not
        // remain.
        kioskMenuPages.clear();
        buildKioskMenuPages();
        logger.debug("[LockdownTemplateService][loadLockdownProfiles] finished");
    }

    private void buildKioskMenuPages() {
        // General comes first and speed second; if both have the same id, the speed page replaces
        // the general one.
        for (LockdownProfile profile : new LockdownProfile[] { genericProfile, speedProfile }) {
            if (profile != null) {
                final String menuMarkupHtml = menuMarkupBuilder.buildFromFile(profile);
                logger.debug("[LockdownStorage][loadGeneralLockdownProfile] put in %s ", profile.getId());

                kioskMenuPages.put(profile.getId(), menuMarkupHtml);
            }
        }
    }

    /**
     * Get general lockdown profile
     *
     * @return {@link net.quaritor.mobicontrol.lockdown.LockdownGeneralProfile}
     */
    public synchronized LockdownGeneralProfile getLockdownGeneralProfile() {
        logger.debug("[LockdownTemplateService][getLockdownGeneralProfile]");

        // When the kiosk section is missing the load does nothing, so this can still return null
        // and every later call tries loading again.
        if (genericProfile == null) {
            loadLockdownProfiles();
        }
        return genericProfile;
    }

    /**
     * Get speed lockdown profile
     *
     * @return {@link net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile}
     */
    @Nullable
    public synchronized LockdownSpeedProfile getLockdownSpeedProfile() {
        logger.debug("[LockdownTemplateService][getLockdownSpeedProfile]");

        // While speed lockdown is disabled this field stays null, so each call reloads both
        // profiles and rebuilds all pages.
        if (speedProfile == null) {
            loadLockdownProfiles();
        }
        return speedProfile;
    }

    /**
     * Get current lockdown profile
     *
     * @return currently selected {@link net.quaritor.mobicontrol.lockdown.LockdownProfile}
     */
    @Nullable
    public LockdownProfile getCurrentProfile() {
        logger.debug("[LockdownTemplateService][getCurrentProfile]");
        // This method is not synchronized itself; the id is read fresh from storage, and the
        // chosen getter takes the lock.
        final int id = lockdownStorage.getCurrentProfileId();
        logger.debug("[LockdownTemplateService][getCurrentProfile] getting profile %s", id);

        // Profile id 2 is the general profile, anything else is the speed profile
        return id == 2 ? getLockdownGeneralProfile() : getLockdownSpeedProfile();
    }

    /**
     * Get kiosk menu html for specific lockdown profile
     *
     * @param currentProfile selected {@link net.quaritor.mobicontrol.lockdown.LockdownProfile}
     * @return html markup as string
     */
    public synchronized String getKioskMenuHtml(final LockdownProfile currentProfile) {
        logger.debug("[LockdownStorage][getKioskMenuHtml] getProfile %s", currentProfile.getId());

        // The lookup uses the id alone, so the profile must be non-null; any profile whose id has
        // a cached page receives that page.
        String page = kioskMenuPages.get(currentProfile.getId());
        if (page == null) {
            logger.error("[LockdownStorage][getKioskMenuHtml] Error in downloading the kioskMenuPages for profile [%s]", currentProfile.getId());

            page = "<html><center><p>LockDown screen is not configured</p></html></center>";
        }

        return page;
    }
}
