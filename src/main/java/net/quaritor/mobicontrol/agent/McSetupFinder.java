/*
 * Finds and parses the agent's setup settings into a KeyValueString. readMcSetup first tries a
 * setup.ini bundled in the app assets. Only if that asset cannot be opened does it search external
 * storage and then the downloads folder for the file named by the setupfile string resource,
 * taking the last copy in an unbroken numbered series. For the asset, the encoding is detected on
 * a second stream and then both go to IniFileSettingsReader; an external file is passed to
 * readIniFile by path. A missing or unreadable asset yields empty settings, while an IO failure on
 * the external file becomes an IllegalStateException.
 */
package net.quaritor.mobicontrol.agent;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class McSetupFinder {
    private static final String SETUP_FILE = "setup.ini";

    private final Context context;
    private final Logger logger;

    /**
     * Resolved once in the constructor, so every search in this instance uses the same name.
     */
    private final String brandedMcSetupFile;

    @Inject
    public McSetupFinder(Context context, Logger logger) {
        this.context = context;
        this.brandedMcSetupFile = context.getResources().getString(R.string.setupfile);
        this.logger = logger;
        logger.debug("[McSetupFinder] branded file: %s", this.brandedMcSetupFile);
    }

    /**
     * True as soon as either directory holds the base file; nothing is opened or parsed here.
     */
    public boolean checkSdCard() {
        String result = locateSetupSettings(brandedMcSetupFile);
        return !TextUtils.isEmpty(result);
    }

    /**
     * Returns null when there is no context, and readFromAssets passes that null on to the ini
     * reader.
     */
    private InputStream openMcSetupFromAssets() throws IOException {
        if (context != null) {
            return context.getAssets().open(SETUP_FILE);
        }
        return null;
    }

    /**
     * Opens its own stream on the asset, so detecting the encoding never consumes the stream that
     * is later parsed.
     */
    private static String getEncodingForAssetsMcSetup(Context context, String brandedMcSetupFile) throws IOException {
        return FileUtils.determineFileEncoding(context.getAssets().open(brandedMcSetupFile));
    }

    /**
     * Looks for the branded setup file in external storage and in the downloads folder.
     * If numbered duplicates such as "name (1).ini", "name (2).ini" exist next to it,
     * the last one of the consecutive series is taken.
     * @return path of the setup file found, or an empty string
     */
    private static String locateSetupSettings(String brandedMcSetupFile) {
        String result = "";
        // Order matters: the storage root is checked before downloads, and the method returns from
        // the first directory holding the base file, so downloads is never consulted after that.
        File[] paths = {Environment.getExternalStorageDirectory(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)};
        File mcSetupFile = null;  
        String saveFile;  
        for (File path : paths) {  
            String directory = path.toString() + "/";  
            saveFile = directory + brandedMcSetupFile;  
            mcSetupFile = new File(saveFile);  
            if (mcSetupFile.exists() && mcSetupFile.isFile()) { 
                result = saveFile;
                StringBuilder duplicateBrandedSetup = new StringBuilder();
                // The branded name must contain a dot; the stem is the text before the first dot,
                // and numbered copies always get ".ini" whatever the original extension.
                final String fileNameWithoutExt = brandedMcSetupFile.substring(0, brandedMcSetupFile.indexOf("."));
                // Stops at the first missing number. With "mcsetup.ini", "mcsetup (1).ini" and
                // "mcsetup (2).ini" present, the result is the "(2)" path; if "(1)" is missing,
                // the base file is kept even when "(2)" exists.
                for(int i = 1;;++i){
                    duplicateBrandedSetup.append(directory);
                    duplicateBrandedSetup.append(fileNameWithoutExt);
                    duplicateBrandedSetup.append(' ');
                    duplicateBrandedSetup.append('(');
                    duplicateBrandedSetup.append(String.valueOf(i));
                    duplicateBrandedSetup.append(')');
                    duplicateBrandedSetup.append(".ini");
                    File mcSetupNewFile = new File(duplicateBrandedSetup.toString());
                    if(!(mcSetupNewFile.exists() && mcSetupNewFile.isFile())){
                        return result;
                    }
                    result = duplicateBrandedSetup.toString();
                    // Clears the builder so the next candidate path does not get appended to this
                    // one.
                    duplicateBrandedSetup.setLength(0);
                }
            }
        }
        // Reached only when neither directory holds the base file, so the result is the empty
        // string.
        return result;
    }

    private KeyValueString readFromAssets(Context context) {
        KeyValueString settings;
        try {
            InputStream fStream = openMcSetupFromAssets();
            String encoding = getEncodingForAssetsMcSetup(context,SETUP_FILE);
            settings = IniFileSettingsReader.createKeyStringFromIniFile(encoding, fStream);
        } catch (IOException e) {
            logger.warn("[McSetupFinder][readFromAssets] error in reading Assets");
            settings = new KeyValueString();
        }
        return settings;
    }

    /**
     * Presence means only that the asset could be opened.
     */
    private boolean isMcSetupPresentInAssets() {
        InputStream open = null;
        try {
            open = context.getAssets().open(SETUP_FILE);
        } catch (IOException e) {
            logger.warn("[McSetupFinder][isMcSetupPresentInAssets] error in reading Assets");
        }
        return open != null;
    }

    @NotNull
    public KeyValueString getKeyStringFromMcSetup() {
        KeyValueString settings = new KeyValueString();
        try {
            final String result = locateSetupSettings(brandedMcSetupFile);
            if (!TextUtils.isEmpty(result)) {
                settings = IniFileSettingsReader.readIniFile(result);
            }
        } catch (IOException e) {
            // Unlike the asset path, a failure reading a located file is rethrown unchecked.
            throw new IllegalStateException("mcsetup.ini failed", e);
        }
        return settings;
    }

    /**
     * Assets take precedence: external storage is searched only when no setup.ini asset opens, and
     * empty settings result when neither source exists.
     */
    public KeyValueString readMcSetup() {
        KeyValueString settings = new KeyValueString();
        if (isMcSetupPresentInAssets()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading Assets");
            settings = readFromAssets(context);
        } else if (checkSdCard()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading mcSetup.ini file");
            settings = getKeyStringFromMcSetup();
        }
        return settings;
    }

}
