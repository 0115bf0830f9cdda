/*
 * Trust-dialog action listener whose positive action opens the system date and time settings
 * screen from the given activity and ignores the certificate; the negative action does nothing.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.security.cert.X509Certificate;

public class ConfigureSettingsListener implements TrustDialogActionListener {
    private final Activity activity;

    public ConfigureSettingsListener(Activity activity) {

        this.activity = activity;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    @Override
    public void onClickNo() {
    }
}
