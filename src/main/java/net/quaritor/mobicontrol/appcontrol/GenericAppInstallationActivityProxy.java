/*
 * Activity that sits between the caller and the system installer. It forwards its intent's data
 * and type in an ACTION_VIEW intent and records the package name read from the APK path in the apk
 * extra. When the installer returns, it finishes itself and posts an INSTALLATION_UI_CLOSED bus
 * message carrying that package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.apk.ApkManifestReader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Proxy activity for app installation using <b>Intent.ACTION_VIEW</b>
 */
public class GenericAppInstallationActivityProxy extends Activity {

    private static final int REQUEST = 1;
    @Inject
    private MessageBus messageBus;
    private String packageName;
    @Inject
    private Logger logger;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system creates this activity, so its fields are injected here by hand; this must
        // happen before logger and messageBus are used below.
        BaseApplication.getInjector().injectMembers(this);

        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(getIntent().getData(), getIntent().getType());

        final ApkManifestReader reader = new ApkManifestReader(getApplicationContext());
        packageName = reader.getPackageName(getIntent().getStringExtra("apk"));
        logger.debug("[GenericAppInstallationActivityProxy][onCreate] Starting system installation dialog");
        startActivityForResult(i, REQUEST);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The message is sent whatever resultCode the installer returned, so it reports that the
        // dialog closed, not that installation succeeded.
        finish();
        if (requestCode == REQUEST) {
            logger.debug("[GenericAppInstallationActivityProxy][onActivityResult] Got system installation dialog result: %d, %s", resultCode,
                            packageName);
            Bundle bundle = new Bundle();
            bundle.putString("package", packageName);
            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED", null, bundle));
        }
    }

}
