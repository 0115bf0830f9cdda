/*
 * Maps a file path to a drawable resource id by its extension. The constructor takes the text
 * after the last dot, lower-cased, and looks it up in a fixed table. An empty extension, or one
 * not in the table, yields the default icon. getIconIdByExt is a static shortcut that builds an
 * instance and returns its id.
 */
package net.quaritor.mobicontrol.contentmanagement;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.common.R;

public class FileIconType {

    private final int iconId;

    public FileIconType(String vPath) {

        final String ext = getExtension(vPath);
        final Integer index = EXTENSION_ICON_TABLE.get(ext);
        // Example: "Report.PDF" gives "pdf" and the PDF icon. "archive.tar.gz" gives "gz", which
        // is not in the table, so it gets the default icon.
        this.iconId = TextUtils.isEmpty(ext) ? ICON_UNKNOWN : (index == null ? ICON_UNKNOWN : index);
    }

    public int getIconId() {
        return iconId;
    }

    private static final int ICON_UNKNOWN = R.drawable.app_default;

    private static final Map<String, Integer> EXTENSION_ICON_TABLE = new HashMap<String, Integer>() {
        {
            put("doc", R.drawable.app_word);
            put("docx", R.drawable.app_word);
            put("pdf", R.drawable.app_pdf);
            put("jpg", R.drawable.app_picture);
            put("png", R.drawable.app_picture);
            put("gif", R.drawable.app_picture);

            put("xls", R.drawable.app_excel);
            put("xlsx", R.drawable.app_excel);

            put("avi", R.drawable.app_video);
            put("mpg", R.drawable.app_video);
            put("mpeg", R.drawable.app_video);
            put("3gp", R.drawable.app_video);
            put("mp4", R.drawable.app_video);

            put("ppt", R.drawable.app_powerpoint);
            put("pptx", R.drawable.app_powerpoint);
            put("txt", R.drawable.app_notepad);

            put("mp3", R.drawable.app_music);
            put("flac", R.drawable.app_music);
            put("wav", R.drawable.app_music);
            put("ogg", R.drawable.app_music);
            put("aac", R.drawable.app_music);
            put("mid", R.drawable.app_music);
        }
    };

    public static String getExtension(String vPath) {
        String ext;
        // A dot in a directory name also counts: "/a.b/file" yields "b/file", which matches no
        // entry. A trailing dot yields "". A null path throws NullPointerException here.
        final int pos = vPath.lastIndexOf('.');
        if (pos == -1) {
            ext = "";

        } else {
            ext = vPath.substring(pos + 1).toLowerCase();
        }
        return ext;
    }

    public static int getIconIdByExt(String name) {
        final FileIconType type = new FileIconType(name);
        return type.getIconId();
    }
}
