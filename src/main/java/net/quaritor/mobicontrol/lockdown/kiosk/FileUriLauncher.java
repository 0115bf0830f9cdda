/*
 * Opens a non-HTML file URI in another app through an ACTION_VIEW intent, and declines .html and
 * .htm so the caller leaves those pages to the WebView. launch gets the extension from the URI
 * path, createFileIntent looks up its MIME type, and deviceCanHandle checks that some activity
 * resolves that type before data and type are attached.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;

import javax.inject.Inject;

/**
 * Class for launching files other than html pages. <p/>
 */
public class FileUriLauncher extends UriLauncher {

    public static final String NAME = "file";
    private final MimeTypeMap mimeTypeMap;

    @Inject
    protected FileUriLauncher(final Context context) {
        super(context);

        mimeTypeMap = MimeTypeMap.getSingleton();
    }

    @Override
    boolean launch(final Uri commandUrl) {
        // True means the URI was handled outside the WebView; the false returned for HTML makes
        // KioskLaunchers.onNavigation report "not launched", so the page is loaded in the WebView
        // instead.
        boolean res = true;

        final String fileExtension = getFileExtension(commandUrl);
        // The extension is already lower-cased, so "Index.HTM" gives "htm" and matches here.
        if ("html".equals(fileExtension) || "htm".equals(fileExtension)) {
            res = false;
        } else {
            final Intent intent = createFileIntent(commandUrl, fileExtension);
            launchIntent(intent);
        }

        return res;
    }

    private Intent createFileIntent(final Uri commandUrl, final String fileExtension) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        final String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        // When no activity resolves the type, the intent keeps only its ACTION_VIEW action and
        // carries neither data nor type.
        if (deviceCanHandle(mimeType)) {
            intent.setDataAndType(commandUrl, mimeType);
        }

        return intent;
    }

    /**
     * Returns the text after the last dot of the path, lower-cased: "/docs/Report.PDF" gives
     * "pdf". With no dot, lastIndexOf gives -1, so the whole segment is returned ("readme" stays
     * "readme").
     */
    private static String getFileExtension(final Uri commandUrl) {
        String res = commandUrl.getLastPathSegment();
        if (res == null) {
            final List<String> pathSegments = commandUrl.getPathSegments();
            res = pathSegments.isEmpty() ? "" : pathSegments.get(pathSegments.size());
        }

        res = res.toLowerCase();
        final int lastDot = res.lastIndexOf('.');
        return res.substring(lastDot + 1, res.length());
    }

    /**
     * True when queryIntentActivities finds at least one activity for a VIEW intent of this MIME
     * type. MATCH_DEFAULT_ONLY limits the search to activities that declare CATEGORY_DEFAULT,
     * which are the ones a plain startActivity would reach.
     */
    private boolean deviceCanHandle(final String mimeType) {
        boolean result = true;
        final PackageManager pm = getContext().getPackageManager();

        final Intent mimeTypeIntent = new Intent(Intent.ACTION_VIEW);
        mimeTypeIntent.setType(mimeType);

        final List<ResolveInfo> list =
                pm.queryIntentActivities(mimeTypeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.isEmpty()) {
            result = false;
        }

        return result;
    }
}
