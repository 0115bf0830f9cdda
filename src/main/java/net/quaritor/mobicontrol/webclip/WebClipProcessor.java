/*
 * Applies the stored webclip policy by broadcasting launcher install-shortcut and
 * uninstall-shortcut intents, and removes the policy's shortcuts on an agent wipe. apply and wipe
 * do not act on the caller's thread; each queues its work on the execution pipeline. apply
 * compares the policy from WebClipStorage with the set recorded as applied last time, deletes
 * shortcuts no longer in the policy, installs every policy shortcut, and then records the policy
 * as the new applied set. Each install polls the launcher's favorites provider until the shortcut
 * appears or the timeout passes, and it blocks the pipeline task while it waits.
 */
package net.quaritor.mobicontrol.webclip;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.ImageUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Subscriber
public class WebClipProcessor implements FeatureProcessor {

    @VisibleForTesting
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    @VisibleForTesting
    static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Set to false on every install, so a launcher that honours it does not add a second copy when
     * apply reinstalls an existing clip.
     */
    @VisibleForTesting
    static final String EXTRA_DUPLICATE = "duplicate";

    /**
     * Pixel edge lengths chosen by getThumbnailIcon from the screen density. Icons are first
     * loaded at ICON_SIZE_DEFAULT.
     */
    private static final int ICON_SIZE_HIGH = 72;
    private static final int ICON_SIZE_MID = 48;
    private static final int ICON_SIZE_DEFAULT = ICON_SIZE_MID;

    /**
     * Milliseconds slept before each query of the launcher's favorites.
     */
    private static final int INSTALL_DELAY = 500;

    /**
     * Milliseconds after the first poll starts at which polling stops. With 500 ms delays, checks
     * land near 500, 1000, 1500 and 2000 ms, so about four queries run before giving up.
     */
    private static final int INSTALL_CHECK_TIMEOUT = 1800;

    private final Context context;

    private final ExecutionPipeline executionPipeline;
    private final WebClipStorage storage;
    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public WebClipProcessor(@NotNull final Context context,
                            @NotNull final ExecutionPipeline executionPipeline,
                            @NotNull final WebClipStorage storage,
                            @NotNull final FileSystem fileSystem,
                            @NotNull final Logger logger) {
        this.context = context;
        this.executionPipeline = executionPipeline;
        this.storage = storage;
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                logger.debug("[WebClipProcessor][apply] Applying webclips");
                // The applied set is trimmed in place until it holds only clips that were applied
                // before but are absent from the policy. Example: applied {A,B} and policy [B,C]
                // leave {A}. A is then deleted, B and C are both installed, and {B,C} is stored.
                final Set<WebClip> appliedClips = storage.getAppliedIds();
                final List<WebClip> policy = storage.getPolicy();
                for (WebClip clip : policy) {
                    if (appliedClips.contains(clip)) {
                        appliedClips.remove(clip);
                    }
                }
                // Deletions run before installs. The new applied record is written only after
                // every install returns, so an exception earlier in the task leaves the previous
                // record untouched.
                removeZombies(appliedClips);
                installShortcuts(policy);
                // Converting to a set collapses policy entries that are equal in name, URL and
                // icon path.
                storage.storeAppliedIds(Sets.newHashSet(policy));
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
    }

    /**
     * Runs both when the agent-wipe message is published and when it is called directly.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                logger.debug("[WebClipProcessor][wipe] - begin");
                // Uninstall broadcasts go out only for clips in the current policy. Both storage
                // sections are cleared afterwards, whatever the launcher does with the broadcasts.
                final Collection<WebClip> clips = storage.getPolicy();
                logger.debug("[%s][wipe] - clips: %S", getClass().getSimpleName(), clips);
                for (WebClip clip : clips) {
                    deleteShortcut(clip);
                }
                storage.clearPolicy();
                storage.clearApplied();
                logger.debug("[%s][wipe] - end", getClass().getSimpleName());
            }
        });
    }

    /**
     * lostIds are clips recorded as applied that the current policy no longer contains.
     */
    private void removeZombies(final Iterable<WebClip> lostIds) {
        for (WebClip zombieShortcut : lostIds) {
            deleteShortcut(zombieShortcut);
        }
    }

    private void installShortcuts(final Iterable<WebClip> policy) {
        for (WebClip clip : policy) {
            installShortcut(clip);
        }
    }

    /**
     * Returns null when no file exists at the clip's icon path, which makes installShortcut fall
     * back to the app's own icon.
     */
    @Nullable
    private Bitmap getWebClipIcon(WebClip clip) {
        Bitmap result = null;
        final FileOps iconFile = fileSystem.getFileOps(clip.getIconPath());
        if (iconFile.exists()) {
            result = ImageUtils.loadBitmap(clip.getIconPath(), ICON_SIZE_DEFAULT, context);
        }
        return result;
    }

    @VisibleForTesting
    void installShortcut(final WebClip clip) {
        logger.debug("[WebClipProcessor][installShortcut] Creating shortcut %s", clip);
        // The name and target view intent come from the same helper that deleteShortcut uses, so
        // install and uninstall describe the shortcut identically.
        final Intent addWebShortcut = createBasicShortcutIntent(ACTION_INSTALL_SHORTCUT, clip);
        addWebShortcut.putExtra(EXTRA_DUPLICATE, false);

        final Bitmap icon = getWebClipIcon(clip);
        if (icon == null) { // fall back to the default app icon.
            addWebShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                    .fromContext(context, R.drawable.icon));
        } else {
            addWebShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, getThumbnailIcon(context, icon));
        }

        // The broadcast returns before the launcher stores anything, which is why installation is
        // confirmed by polling afterwards.
        context.sendBroadcast(addWebShortcut);

        // A failed check is only logged. The clip is still recorded as applied by apply, and the
        // loop goes on to the next clip.
        if (!checkAndWaitForShortcutInstallation(clip)) {
            logger.warn("[%s] Failed checking if shortcut %s was installed successfully!", getClass().getName(), clip);
        }
    }

    @VisibleForTesting
    void deleteShortcut(WebClip shortcut) {
        logger.debug("[WebClipProcessor][deleteShortcut] Removing shortcut %s", shortcut);
        final Intent intent = createBasicShortcutIntent(ACTION_UNINSTALL_SHORTCUT, shortcut);
        context.sendBroadcast(intent);
    }

    /**
     * Finds the launcher's provider by its read-settings permission and queries its favorites
     * table for a row whose title and intent URI string, built with toUri(0), both match. Returns
     * false when no such provider is installed or no row matches.
     */
    private static boolean isShortcutAvailable(Context context, String title, Intent intent) {
        boolean result = false;
        final ContentResolver cr = context.getContentResolver();

        final String authority = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        if (authority != null) {
            Cursor shortcuts = cr.query(
                    Uri.parse("content://" + authority + "/favorites?notify=true"),
                    new String[]{"title", "intent"},
                    "title=? and intent=?",
                    new String[]{title, intent.toUri(0)}, null);
            try {
                // moveToFirst is true exactly when at least one matching row exists. The cursor is
                // closed in every case.
                result = shortcuts.moveToFirst();
            } finally {
                shortcuts.close();
            }
        }

        return result;
    }

    /**
     * Restoring the interrupt flag means later sleeps throw at once, so after an interrupt the
     * polling loop keeps querying without pausing until the timeout passes.
     */
    private static void doDelay(final long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Polls the launcher until the shortcut shows up or the timeout has passed.
    private boolean checkAndWaitForShortcutInstallation(final WebClip clip) {
        final long start = System.currentTimeMillis();
        boolean result;
        do {
            doDelay(INSTALL_DELAY);
            // The view intent is built the same way as the one inside the install broadcast, so
            // its URI string is what the favorites query compares against.
            result = isShortcutAvailable(context, clip.getName(), new Intent(Intent.ACTION_VIEW).setData(Uri.parse(clip.getUrl())));
        } while (!result && (System.currentTimeMillis() - start) <= INSTALL_CHECK_TIMEOUT);
        return result;
    }

    /**
     * Carries the shortcut name and an ACTION_VIEW intent on the clip's URL. Both install and
     * uninstall start from this intent.
     */
    private static Intent createBasicShortcutIntent(final String action, final WebClip clip) {
        final Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, clip.getName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setData(Uri.parse(clip.getUrl())));
        return intent;
    }

    /**
     * High density (240 dpi) gets 72 px and medium (160 dpi) gets 48 px. Every other density, such
     * as 320 dpi, keeps the 48 px default. The result is always square, so a non-square icon is
     * stretched.
     */
    private static Parcelable getThumbnailIcon(final Context context, final Bitmap bitmap) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = ICON_SIZE_DEFAULT;
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                size = ICON_SIZE_HIGH;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                size = ICON_SIZE_MID;
                break;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Scans the providers of every installed package and returns the authority of the first one
     * whose read permission equals the given one, or null if none does. Which provider counts as
     * first follows the package manager's list order.
     */
    @Nullable
    private static String getAuthorityFromPermission(@NotNull Context context, @NotNull String permission) {
        final List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packs != null) {
            for (PackageInfo pack : packs) {
                final ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }

        return null;
    }

}
