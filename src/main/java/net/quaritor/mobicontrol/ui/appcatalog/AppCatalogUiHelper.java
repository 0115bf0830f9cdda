/*
 * Builds the "new" sash label for catalog list icons, taking its text, sizes, typeface and colour
 * from app resources.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.graphics.Typeface;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.SashText;

public final class AppCatalogUiHelper {

    private AppCatalogUiHelper() {

    }


    /**
     * The text comes from the cm_new string, sized from the list icon size, sash text size and
     * sash offset dimensions.
     */
    public static SashText createSash(final Context context) {
        final SashText sashText = new SashText();
        sashText.addText(context.getString(R.string.cm_new), context.getResources().getDimension(R.dimen.list_icon_size), Typeface.SANS_SERIF, context.getResources().getDimension(R.dimen.sash_text_size), context.getResources().getColor(R.color.sash_text_color), context.getResources().getDimension(R.dimen.sash_offset));
        return sashText;
    }
}
