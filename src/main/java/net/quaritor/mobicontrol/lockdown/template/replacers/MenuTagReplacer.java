package net.quaritor.mobicontrol.lockdown.template.replacers;

import android.text.TextUtils;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

/**
 * Puts the menu items, one link each, where the template holds the {@code <!--MENU-->} tag. An
 * item's icon is its image, or else the icon file named after its package in the kiosk folder.
 */
public class MenuTagReplacer implements TagReplacer {

    public static final String TAG = "<!--MENU-->";

    private final List<LockdownMenuItem> items;

    public MenuTagReplacer(final List<LockdownMenuItem> items) {
        this.items = items;
    }

    @Override
    public String replace(final String document) {
        final StringBuilder menu = new StringBuilder();
        for (final LockdownMenuItem item : items) {
            final String icon = TextUtils.isEmpty(item.getImageName()) ? item.getPackageName() + ".png" : item.getImageName();
            menu.append("<a class=\"menu-item\" href=\"").append(TextUtils.htmlEncode(item.getUri())).append("\">")
                    .append("<img src=\"").append(TextUtils.htmlEncode(icon)).append("\"/>")
                    .append("<span>").append(TextUtils.htmlEncode(item.getDisplayName())).append("</span></a>\n");
        }
        return document.replace(TAG, menu.toString());
    }
}
