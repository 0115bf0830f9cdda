/*
 * Abstract base for keystore lock managers. The keystore state comes from KeyStoreStatusManager,
 * and USABLE counts as unlocked. requestUnlock returns at once if the keystore is usable. On
 * platforms below 14 it first tries the subclass's unlockWithPassword with a generated password,
 * and on confirmed success posts CREDENTIAL_PASSWORD_SET. That same message is subscribed here to
 * drop queued unlock actions. Otherwise it either opens KeyStoreUnlockActivity immediately or
 * queues a pending action that the user runs later.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.Platform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.jetbrains.annotations.NotNull;

@Subscriber
public abstract class BaseSystemKeyStoreLockManager implements KeyStoreLockManager {
    private static final String DEF_STORAGE_PASSWORD = "abcd123456";
    /**
     * Platform versions below this value take the password path in requestUnlock. At or above it,
     * resetKeyStore fires the system reset intent.
     */
    private static final int ICS = 14;
    private static final int MINIMUM_PASSWORD_LENGTH = 8;

    private final KeyStoreStatusManager keyStoreStatusManager;
    private final MessageBus messageBus;
    private final Logger logger;
    private final PendingActionManager pendingActionManager;
    private final Context context;
    private final int platformVersion;

    @Inject
    public BaseSystemKeyStoreLockManager(@NotNull Context context, @Platform int platformVersion,
                                         @NotNull PendingActionManager pendingActionManager,
                                         @NotNull KeyStoreStatusManager keyStoreStatusManager,
                                         @NotNull MessageBus messageBus, @NotNull Logger logger) {
        this.pendingActionManager = pendingActionManager;
        this.context = context;
        this.logger = logger;
        this.messageBus = messageBus;
        this.platformVersion = platformVersion;
        this.keyStoreStatusManager = keyStoreStatusManager;
        logger.warn("[%s] Created[2] keyStoreStatusManager {%s}", getClass(), this.keyStoreStatusManager);
    }

    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isKeyStoreUnlocked() {
        return getKeyStoreState() == KeyStoreState.USABLE;
    }

    @Override
    public String generateKeyStorePwd() {
        String password = System.getProperties().getProperty("ro.serialno", DEF_STORAGE_PASSWORD);
        if (!password.equals(DEF_STORAGE_PASSWORD)
                && password.length() < MINIMUM_PASSWORD_LENGTH) {
            password = password.concat(DEF_STORAGE_PASSWORD);
        }
        return password;
    }

    @Override
    public KeyStoreState getKeyStoreState() {
        return keyStoreStatusManager.readKeystoreStatus();
    }

    @Override
    public boolean requestUnlock(boolean immediate) {
        boolean result = false;
        if (isKeyStoreUnlocked()) {
            result = true;
        } else {
            if (platformVersion < ICS) {
                result = unlockWithPassword(generateKeyStorePwd());
                // If the password call succeeds but the state is still not USABLE, no message is
                // posted. result remains true, so neither the dialog nor a pending action follows.
                if (result && isKeyStoreUnlocked()) {
                    messageBus.sendMessageAsync("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
                }
            }
            if (!result) {
                if (immediate) {
                    result = unlockWithSystemDialog();
                } else {
                    // Non-immediate requests are deferred to the pending-action list and reported
                    // as handled right away. The action is always created with the
                    // password-pending details text.
                    pendingActionManager.add(new CredentialStoragePasswordPendingAction(context, true));
                    result = true;
                }
            }
        }
        return result;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"))
    public void onKeystoreExplicitUnlocked(Message message) {
        logger.debug("[%s][onKeystoreExplicitUnlocked] - begin", getTag());
        cancelUnlock();
        logger.debug("[%s][onKeystoreExplicitUnlocked] - end", getTag());
    }

    @Override
    public synchronized boolean unlockWithSystemDialog() {
        Intent intent = new Intent(context, KeyStoreUnlockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void cancelUnlock() {
        // Removes every queued CREDENTIAL_STORAGE_UNLOCK action, if there are any.
        if (pendingActionManager.hasPendingActionsByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK)) {
            pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
        }
    }

    @Override
    public boolean resetKeyStore() {
        boolean result = false;

        if (platformVersion >= ICS) {
            try {
                Intent intent = new Intent("com.android.credentials.RESET");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

                result = true;
            } catch (ActivityNotFoundException e) {
                logger.error("[%s][execute] Failed, err=%s", getTag(), e);
            }
        }

        return result;
    }

    /**
     * Pending action of type CREDENTIAL_STORAGE_UNLOCK. The flag selects between the
     * password-details text and the unlock-details text.
     */
    static final class CredentialStoragePasswordPendingAction extends PendingAction {
        CredentialStoragePasswordPendingAction(Context context, boolean isPendingPassword) {
            super(PendingActionType.CREDENTIAL_STORAGE_UNLOCK,
                    context.getString(R.string.pending_credential_storage_password_title),
                    context.getString(isPendingPassword
                            ? R.string.pending_credential_storage_password_details
                            : R.string.pending_credential_storage_unlock_details));

        }
    }
}
