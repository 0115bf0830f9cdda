/*
 * Reads the package attribute from the manifest of an APK file on disk. A fresh AssetManager is
 * built by reflection, and the APK path is registered through its reflective addAssetPath method,
 * which returns a cookie. The compiled AndroidManifest.xml for that cookie is opened and scanned
 * up to the first manifest start tag. Any failure along the way is logged and yields null rather
 * than an exception.
 */
package net.quaritor.mobicontrol.apk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads package name from APK manifest.
 */
public class ApkManifestReader {
    private static final String ATTR_PACKAGE = "package";
    private static final String TAG_MANIFEST = "manifest";
    private static final String MANIFEST_NAME = "AndroidManifest.xml";

    private final Context context;

    @Inject
    public ApkManifestReader(final Context context) {
        this.context = context;
    }

    /**
     * Returns null both when reflection fails, which is caught here, and when parsing fails, which
     * is caught inside processXmlResource, so callers cannot tell the two cases apart.
     */
    @Nullable
    public String getPackageName(@NotNull final String file) {
        String result = null;
        try {
            result = readManifestUsingAssetManager(file);
        } catch (final Exception e) {
            Log.e("soti", "Failed to parse manifest");
        }

        return result;
    }

    @Nullable
    private String readManifestUsingAssetManager(final String filename)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Each call uses its own AssetManager, and the finally block closes it even if registering
        // or parsing the APK throws.
        final AssetManager asMgr = newAssetManager();
        try {
            final int cookie = openApkAsAsset(filename, asMgr);
            return processXmlResource(cookie, asMgr);
        } finally {
            asMgr.close();
        }
    }

    private static AssetManager newAssetManager()
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        try {
            // InstantiationException is wrapped in InvocationTargetException so that this method
            // declares only the same three checked exceptions as its callers.
            return AssetManager.class.getConstructor().newInstance();
        } catch (final InstantiationException e) {
            throw new InvocationTargetException(e);
        }
    }

    @Nullable
    private static String processXmlResource(final int cookie, final AssetManager assetManager) {
        String result = null;

        // A cookie of zero or less means the APK path was not added, so parsing is skipped and
        // null is returned.
        if (cookie > 0) {
            XmlResourceParser parser = null;
            try {
                parser = assetManager.openXmlResourceParser(cookie, MANIFEST_NAME);
                result = parseXml(parser);
            } catch (final Exception e) {
                Log.e("soti", "Cannot parse", e);
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }

        return result;
    }

    @Nullable
    private static String parseXml(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type;

        String result = null;
        // The first manifest start tag ends the loop; if none appears, the loop runs to
        // END_DOCUMENT and the result stays null. The null namespace matches the unprefixed
        // package attribute.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && TAG_MANIFEST.equals(parser.getName())) {
                result = parser.getAttributeValue(null, ATTR_PACKAGE);
                break;
            }
        }

        return result;
    }

    private static int openApkAsAsset(final String file, final AssetManager asMgr)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Class<AssetManager> assetManagerClass = (Class<AssetManager>) asMgr.getClass();
        final Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
        // The boxed Integer is unboxed on return, so a null result would throw
        // NullPointerException, which getPackageName catches.
        return (Integer) addAssetPath.invoke(asMgr, file);
    }

}
