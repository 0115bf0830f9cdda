package net.quaritor.mobicontrol.device.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * A transparent activity that opens the system credential unlock screen and, when the keystore is
 * usable afterwards, tells the agent that the credential password is set.
 */
public class KeyStoreUnlockActivity extends Activity {

    private static final int REQUEST_UNLOCK = 1;

    private KeyStoreLockManager keyStoreLockManager;
    private MessageBus messageBus;
    private Logger logger;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyStoreLockManager = BaseApplication.getInjector().getInstance(KeyStoreLockManager.class);
        messageBus = BaseApplication.getInjector().getInstance(MessageBus.class);
        logger = BaseApplication.getInjector().getInstance(Logger.class);
        if (keyStoreLockManager.isKeyStoreUnlocked()) {
            finishUnlocked();
        } else {
            try {
                startActivityForResult(new Intent("com.android.credentials.UNLOCK"), REQUEST_UNLOCK);
            } catch (ActivityNotFoundException e) {
                logger.error("[KeyStoreUnlockActivity][onCreate] - Failed, err=%s", e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_UNLOCK) {
            logger.debug("[KeyStoreUnlockActivity][onActivityResult] - keystore state=%s", keyStoreLockManager.getKeyStoreState());
            if (keyStoreLockManager.isKeyStoreUnlocked()) {
                finishUnlocked();
            } else {
                finish();
            }
        }
    }

    private void finishUnlocked() {
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
        finish();
    }
}
