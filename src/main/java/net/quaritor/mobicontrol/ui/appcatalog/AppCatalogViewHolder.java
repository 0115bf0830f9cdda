/*
 * Binds one app-catalog entry to one inflated list row: name, icon, vendor, version, mandatory
 * flag, a "new" sash and an install button. The constructor looks up the child views once, and
 * fill rewrites every one of them, because the adapter reuses a holder for other entries. Clicks
 * are forwarded through an AppCatalogEntryListener on the message bus. Button text, colour and
 * clickability follow the entry's installed state, its INSTALLING state, whether it is free, and
 * whether it is a market app.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryListener;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryState;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;

public class AppCatalogViewHolder implements ViewHolder<AppCatalogEntry> {

    private final Context context;
    private final AppCatalogEntryListener listener;
    private final SashText sashText;

    private final TextView title;
    private final ImageView imageView;
    private final TextView textViewVendor;
    private final TextView textViewVersion;
    private final TextView mandatoryView;
    private final Button button;
    private final ImageView sash;
    private final ImageView sashTextView;

    /**
     * Child views are found once here and kept in fields, so each fill only sets values and never
     * searches the view tree.
     */
    public AppCatalogViewHolder(final Context context, final MessageBus messageBus, final View view, final SashText sashText) {
        this.context = context;
        this.listener = new AppCatalogEntryListener(messageBus);
        this.sashText = sashText;


        title = (TextView) view.findViewById(R.id.friendlyName);
        imageView = (ImageView) view.findViewById(R.id.cm_file_icon);
        textViewVendor = (TextView) view.findViewById(R.id.vendor_name);
        textViewVersion = (TextView) view.findViewById(R.id.fileName);
        mandatoryView = (TextView) view.findViewById(R.id.version);
        button = (Button) view.findViewById(R.id.downloadButton);
        sash = (ImageView) view.findViewById(R.id.cm_notification);
        sashTextView = (ImageView) view.findViewById(R.id.cm_notification_text);
    }

    /**
     * The button is clickable only when the entry is neither installed nor INSTALLING, so a
     * DOWNLOADING entry can still be clicked.
     */
    private void updateInstallButton(final AppCatalogEntry entry) {
        setAppCatalogButtonText(button, entry);
        setAppCatalogButtonColor(entry);
        if (!isAppInstalled(entry) && !isInstalling(entry)) {
            button.setClickable(true);
        } else {
            button.setClickable(false);
        }
    }


    private boolean isInstalling(final AppCatalogEntry entry) {
        return entry.getState() == AppCatalogEntryState.INSTALLING;
    }


    private void setAppCatalogButtonColor(final AppCatalogEntry entry) {
        button.setBackgroundResource(isAppInstalled(entry) ?
                R.drawable.button_disabled : R.drawable.download_button);
    }

    public String getName(final AppCatalogEntry entry) {
        return entry.getName();
    }

    /**
     * Installed entries and free non-market entries show the state's own message; free market apps
     * show "Free"; paid entries show the price, e.g. 1.5 becomes "$1.50".
     */
    private void setAppCatalogButtonText(final Button button, final AppCatalogEntry entry) {

        if (isAppInstalled(entry)) {
            button.setText(entry.getState().getMsgId());
        } else if (entry.isFree()) {
            if (entry.isMarketApp()) {
                button.setText(R.string.Free);
            } else {
                button.setText(entry.getState().getMsgId());
            }
        } else {
            button.setText(String.format("$%.2f", entry.getPrice()));
        }
    }

    public boolean isAppInstalled(final AppCatalogEntry entry) {
        return entry.isAppInstalled();
    }

    /**
     * Drawable.createFromPath returns null when the file cannot be read or decoded, and the
     * bundled default icon is shown then.
     */
    public static Drawable getIconFromFileOrDefault(final Context context, final String iconPath) {
        Drawable appIcon = Drawable.createFromPath(iconPath);
        if (appIcon == null) {
            appIcon = context.getResources().getDrawable(R.drawable.app_cat_icon_def);
        }

        return appIcon;
    }

    @Override
    public void fill(final AppCatalogEntry entry, final int position) {

        title.setText(entry.getName());
        imageView.setImageDrawable(getIconFromFileOrDefault(context, entry.getFullIconPath()));
        textViewVendor.setText(entry.getVendor());
        textViewVersion.setText(context.getString(R.string.app_version, entry.getVersion()));
        mandatoryView.setText(context.getString(R.string.str_app_cat_mandatory));
        mandatoryView.setVisibility(entry.isMandatory() ? View.VISIBLE : View.INVISIBLE);
        // Both sash views are cleared for entries that are not new; without this a reused row
        // keeps the sash of the entry it showed before.
        if (entry.isNew()) {
            sash.setImageResource(R.drawable.blue_sash);
            sashTextView.setImageBitmap(sashText.getBitmap(context.getString(R.string.cm_new)));
        } else {
            sash.setImageDrawable(null);
            sashTextView.setImageDrawable(null);
        }

        // A fresh listener is set on each fill so a click always acts on the entry now bound.
        // Non-market entries switch to DOWNLOADING locally and refresh the button before the bus
        // is told; market entries are left to the listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                updateStatus();
                final String appId = entry.getAppId();
                listener.buttonOnClick(appId);

            }

            private void updateStatus() {
                if (!entry.isMarketApp()) {
                    entry.setState(AppCatalogEntryState.DOWNLOADING);
                    updateInstallButton(entry);
                }
            }
        });

        updateInstallButton(entry);
    }


}
