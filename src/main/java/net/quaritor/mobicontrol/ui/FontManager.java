package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for loading and applying custom fonts to Views annotated with optional JSON object
 * in the View tag.
 * <p>
 * Example format: "typeface":"Font1" < key:"typeface" value:"Font1" >
 * </p>
 * <p>
 * NOTE: jsonObject script format is parsed within {}, so DO NOT have a "{}" in the tag.
 * </p>
 */
@Singleton
public class FontManager {
    private final Context context;
    /**
     * Keyed by font name without extension, e.g. "Font1" maps to the Typeface loaded from
     * assets/Font1.ttf.
     */
    private final Map<String, Typeface> typefaces;
    private final Logger logger;

    /**
     * Key used in View's 'tag' to contain the font family. The value of Typeface key must match the ttf filename
     * in the asset folder.
     */
    public static final String TYPEFACE = "typeface";

    /**
     * Constructor.
     *
     * @param context Calling context.
     * @param log     logger
     */
    @Inject
    public FontManager(final Context context, final Logger log) {
        this.context = context;
        this.logger = log;
        this.typefaces = new HashMap<String, Typeface>();
    }

    /**
     * Creates a font from your assets directory given a valid name.
     * <p>
     * Calls {@link Typeface#createFromAsset(android.content.res.AssetManager, String)} only once per font name;
     * later calls return the cached instance.
     * </p>
     *
     * @param fontname Font name without extension; ".ttf" is appended (e.g. "MyFont").
     * @return See description.
     */
    private Typeface getTypeface(final String fontname) {
        Typeface tf;
        if (typefaces.containsKey(fontname)) {
            tf = typefaces.get(fontname);

        } else {
            // The file is looked up at the root of the assets folder. The result is cached so each
            // font file is read only once.
            tf = Typeface.createFromAsset(context.getAssets(), fontname + ".ttf");
            typefaces.put(fontname, tf);
        }
        return tf;
    }

    /**
     * Sets the typefaces of the TextViews found in view and all of its descendants.
     *
     * @param view View to search under.
     */
    public void applyCustomFonts(View view) {
        // Groups are only recursed into and never styled themselves. Only TextView leaves whose
        // tag is a String are considered.
        if (view instanceof ViewGroup) {
            final ViewGroup vg;
            vg = (ViewGroup) view;
            final int len = vg.getChildCount();

            for (int i = 0; i < len; i++) {
                applyCustomFonts(vg.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getTag() instanceof String) {
            JSONObject jsonObject = null;
            final String json = view.getTag().toString();

            try {
                // The tag holds only the JSON members, so braces are added around it. For example,
                // the tag "typeface":"Font1" becomes {"typeface":"Font1"}. A tag that already has
                // its own braces fails to parse and only reaches the catch below.
                jsonObject = new JSONObject("{" + json + "}");

                if (jsonObject.has(TYPEFACE)) {
                    final Typeface tf = getTypeface(jsonObject.getString(TYPEFACE));
                    TextView tv;
                    tv = (TextView) view;
                    tv.setTypeface(tf);
                }
            } catch (JSONException e) {
                // A malformed tag is logged at debug level, and the view keeps its current
                // typeface.
                logger.debug("[%s][applyCustomFonts]JSON formatting - %s",
                        getClass().getSimpleName(), e.getMessage());
            }
        }
    }
}
