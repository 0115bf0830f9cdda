package net.quaritor.mobicontrol.lockdown.template;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.template.replacers.TagReplacer;
import net.quaritor.mobicontrol.lockdown.template.replacers.TagReplacerProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * MenuMarkupBuilder builds the markup of the lockdown web view screen based
 * on the template and the menu items set in profile.
 */
@Singleton
public class MenuMarkupBuilder {

    /**
     * This page is returned instead of the menu when the template file is missing or cannot be
     * read.
     */
    public static final String ERROR_HTML = "<html><center><p>LockDown screen is not configured</p></html></center>";

    private final Logger logger;
    private final PackageManager packageManager;
    private final Environment environment;
    private final OutputStreamWriter fileWriter;
    private final TagReplacerProvider replaceProvider;
    private final Executor executor;
    private final MessageBus messageBus;

    @Inject
    public MenuMarkupBuilder(
            Logger logger,
            PackageManager packageManager,
            Environment environment,
            OutputStreamWriter fileWriter,
            TagReplacerProvider replaceProvider,
            Executor executor,
            MessageBus messageBus) {
        // Only these two dependencies are checked here. The others are used unchecked later.
        Assert.notNull(replaceProvider, "you must specify a list of replacers for " + this.getClass().getName());
        Assert.notNull(packageManager, "you must set a packageManager with setPackageManager(PackageManager pm)");

        this.logger = logger;
        this.packageManager = packageManager;
        this.environment = environment;
        this.fileWriter = fileWriter;
        this.replaceProvider = replaceProvider;
        this.executor = executor;
        this.messageBus = messageBus;
    }

    /**
     * Builds the markup, replacing in the given menu items into the HTML based on the given template,
     * and write icons for menu items into folder specified in {@link Environment#getAppDataKioskFolder() getAppDataKioskFolder}.
     *
     * @return the HTML markup of this menu as a {@link String}
     */
    private String build(final InputStream in, final List<LockdownMenuItem> items, final List<TagReplacer> tags) {

        // On a read failure this returns ERROR_HTML, and the replacers then run over that page.
        String finalDocument = readOriginalTemplateFromStream(in);

        // with the menu items and preferences...
        for (TagReplacer tag : tags) {
            // work our way down the tags
            finalDocument = tag.replace(finalDocument);
        }

        // Icons are written on the executor after the markup has been returned. The page may
        // therefore reference icon files that do not exist yet. The refresh message is sent only
        // if at least one icon was written, so the view reloads to show them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean iconsGenerated = generateIcons(items);
                if (iconsGenerated) {
                    messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lockdown.menu.refresh"));
                }
            }
        });

        return finalDocument;
    }

    /**
     * Builds the menu from the template file of the given profile.
     * @param lockdownProfile profile providing the template path and the menu items
     * @return the HTML markup, or {@link #ERROR_HTML} if the template can't be read
     */
    public String buildFromFile(final LockdownProfile lockdownProfile) {
        final String filename = lockdownProfile.getTemplatePath();
        final List<LockdownMenuItem> items = lockdownProfile.getMenuItemsList();

        // The profile must provide a template path. The menu items are not checked here.
        Assert.notNull(filename, String.format("filename cannot be null [%s]", filename));

        String finalDocument = ERROR_HTML;
        InputStream bis = null;

        try {
            File f = new File(filename);
            // A missing template is not an error: it is logged as a warning and the caller gets
            // ERROR_HTML.
            if (!f.exists()) {
                logger.warn("[%s] Error during reading template file : %s - does not exists", getClass(), filename);
                return finalDocument;
            }
            bis = new BufferedInputStream(new FileInputStream(f));
            finalDocument = build(bis, items, replaceProvider.getTags(lockdownProfile));

        } catch (IOException e) {
            logger.error("Error during reading template file (" + filename + ")", e);
            return finalDocument;
        } finally {
            IOUtils.closeQuietly(bis);
        }


        return finalDocument;
    }

    /**
     * This reads the whole stream into memory and closes it on every path. A partial read is
     * discarded and ERROR_HTML is returned instead.
     */
    private String readOriginalTemplateFromStream(final InputStream in) {
        Assert.notNull(in, "Passed");
        String originalDocument = ERROR_HTML;
        try {
            StringWriter sw = new StringWriter();
            IOUtils.copy(in, sw);
            originalDocument = sw.toString();
        } catch (IOException e) {
            logger.error("IO Error during reading template file", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return originalDocument;
    }

    /**
     * Generates the icons from packages to the fs so that they can
     * be deployed and accessible as `file:///`
     * @return true if any icons have been saved
     */
    private boolean generateIcons(List<LockdownMenuItem> lockdownMenuItemList) {
        // The folder is joined directly to the file name, so it must end with a separator. For
        // example, "/kiosk/" + "com.a.b" + ".png" gives "/kiosk/com.a.b.png".
        String directory = environment.getAppDataKioskFolder();
        boolean wereIconsGenerated = false;

        for (LockdownMenuItem lockdownMenuItem : lockdownMenuItemList) {

            final String packageName = lockdownMenuItem.getPackageName();

            if (packageName == null) {
                logger.warn("[MenuMarkupBuilder][GenerateIcons] failed to resolve packageName for menu item [%s]",
                        lockdownMenuItem.getDisplayName());
                continue;
            }

            // check if the icon exists in the FS
            final String filepath = directory + packageName + ".png";
            final File file = new File(filepath);

            // write the icon reference if it doesn't exist
            if (!file.exists()) {

                // This limits the MAIN activities to the item's package, and the first match
                // supplies the icon.
                final Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.setPackage(packageName);
                final List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);

                // get the top of the stack
                final ResolveInfo resolvInfo = (activityList == null || activityList.isEmpty()) ? null : activityList.get(0);

                Bitmap bitMap = null;

                if (resolvInfo != null) {
                    final Drawable drawable = resolvInfo.loadIcon(packageManager);
                    if (drawable instanceof BitmapDrawable) {
                        bitMap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        // Adaptive and vector icons are drawn into a bitmap of their own size.
                        bitMap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        drawable.setBounds(0, 0, bitMap.getWidth(), bitMap.getHeight());
                        drawable.draw(new Canvas(bitMap));
                    }
                }

                if (bitMap != null) {
                    // save the bitmap to file
                    wereIconsGenerated = fileWriter.writeIconToFile(filepath, bitMap) || wereIconsGenerated;
                } else {
                    logger.warn("[MenuMarkupBuilder][GenerateIcons] unable to write icon to file because it is null: " + packageName);
                }

            }
        }

        return wereIconsGenerated;
    }
}
