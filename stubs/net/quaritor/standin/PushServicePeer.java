package net.quaritor.standin;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the push service (reached through com.google.android.gsf on the device) and the push
 * server behind it: answers the push client's registration request with a new registration id,
 * and turns a message pushed to that id into the intent that the app's push intent service
 * handles. The caller hands the intents to that service, as the device's push service would.
 */
public final class PushServicePeer {
    public static final String PACKAGE = "com.google.android.gsf";
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ComponentName intentService;
    private String registrationId;

    public PushServicePeer(final ComponentName intentService) {
        this.intentService = intentService;
    }

    /**
     * The answer to a registration request: a new registration id, or an error for a request
     * without a sender.
     */
    public Intent register(final Intent request) {
        final Intent answer = new Intent(REGISTRATION).setComponent(intentService);
        if (!REGISTER.equals(request.getAction()) || !PACKAGE.equals(request.getPackage()) || request.getStringExtra("sender") == null) {
            return answer.putExtra("error", "INVALID_PARAMETERS");
        }
        registrationId = UUID.randomUUID().toString();
        return answer.putExtra("registration_id", registrationId);
    }

    /**
     * The message pushed to a registration id, carrying the data as extras.
     */
    public Intent push(final String toRegistrationId, final Bundle data) {
        if (registrationId == null || !registrationId.equals(toRegistrationId)) {
            throw new IllegalArgumentException("Not registered: " + toRegistrationId);
        }
        return new Intent(RECEIVE).setComponent(intentService).putExtras(data);
    }
}
