package net.quaritor.pocketcontroller.licensing;

/**
 * Action strings are fully qualified under the net.quaritor.pocketcontroller prefix, while extra keys
 * are bare names. Senders and receivers match these values exactly, so renaming a value breaks
 * delivery on both sides. EXTRA_EMAIL_SEND_RESULT carries the numeric getValue() of the Error code
 * rather than the Error itself, so receivers compare it against code values.
 * ACTION_EMAIL_SEND_RESULT goes out through Context.sendBroadcast, not LocalBroadcastManager.
 */
public class Consts
{
	/** The intent action to show registration UI */
	public static final String ACTION_SHOW_REGISTRATION_SCREEN = "net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_SCREEN";

	/** The intent action to show the registration reminder */
	public static final String ACTION_SHOW_REGISTRATION_REMINDER = "net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_REMINDER";

	/** the key of the parameter that tells the PocketController to exit if the user closes the registration dialog */
	public static final String EXTRA_EXIT_APPLICATION_FLAG = "EXTRA_EXIT_APPLICATION_FLAG";

    /** The intent action sent when the registration is completed (successfully/unsuccessfully). */
    public static final String ACTION_REGISTRATION_COMPLETE = "net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE";

    /** The intent action sent when the setup password screen should be displayed. */
    public static final String ACTION_SETUP_PASSWORD = "net.quaritor.pocketcontroller.ACTION_SETUP_PASSWORD";

    /** The intent action sent when licensing check started. */
    public static final String ACTION_LICENSING_CHECK_STARTED = "net.quaritor.pocketcontroller.ACTION_LICENSING_CHECK_STARTED";
    
    /** The intent action sent when the registration fails with an network error. */
    public static final String ACTION_NO_INTERNET = "net.quaritor.pocketcontroller.ACTION_NO_INTERNET";

    /** The intent action sent when the registration fails because the number of allowed devices has been reached. */
    public static final String ACTION_NUMBER_OF_DEVICES_EXCEEDED = "net.quaritor.pocketcontroller.ACTION_NUMBER_OF_DEVICES_EXCEEDED";

    /** The intent action sent when the registration fails due to unspecified reason. */
    public static final String ACTION_REGISTRATION_FAILED = "net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED";
    
    /** The intent action sent when the activation mail needs to be resent by the reminder dialog. */
    public static final String ACTION_REGISTRATION_RESEND = "net.quaritor.pocketcontroller.ACTION_REGISTRATION_RESEND";

    /** The intent action sent when the activation mail has been send. This carries the 'EXTRA_EMAIL_SEND_RESULT' extra. */
    public static final String ACTION_EMAIL_SEND_RESULT = "net.quaritor.pocketcontroller.ACTION_EMAIL_SEND_RESULT";

    /** An intents extra which leads the email response result value. */
    public static final String EXTRA_EMAIL_SEND_RESULT = "EXTRA_EMAIL_SEND_RESULT";
}
