/*
 * Decides whether a single phone call should be blocked under the stored call policy, and reports
 * calls that are blocked. doApply reads the policy from CallPolicyStorage and installs a new
 * CallPolicyChecker. doWipe clears storage and installs a checker for an empty policy. The
 * isIncoming/isOutgoingNumberBlocked queries consult whichever checker was installed last. A
 * missing number is first mapped to the policy's unknown-number marker, and a blocked call is
 * logged before the user/server notification is posted to the injected handler rather than run
 * inline.
 */
package net.quaritor.mobicontrol.phone;

import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class CallPolicyProcessor extends BaseNotifiableFeatureProcessor {

    private final CallPolicyManager callPolicyManager;
    private final CallPolicyStorage policyStorage;
    private final Logger logger;
    private final CallPolicyNotifier notifier;
    private final Handler handler;
    /**
     * Replaced as a whole rather than changed in place, and volatile so that call checks on
     * another thread see the newest checker; it starts with an empty policy so checks work before
     * the first apply.
     */
    private volatile CallPolicyChecker policyChecker;

    @Inject
    public CallPolicyProcessor(@NotNull final CallPolicyManager callPolicyManager,
                               @NotNull final CallPolicyStorage policyStorage,
                               @NotNull final AdminContext adminContext,
                               @NotNull final Logger logger,
                               @NotNull final CallPolicyNotifier notifier,
                               @NotNull final ExecutionPipeline executionPipeline,
                               @NotNull final Handler handler) {
        super(adminContext, executionPipeline);
        this.callPolicyManager = callPolicyManager;
        this.policyStorage = policyStorage;
        this.logger = logger;
        this.notifier = notifier;
        this.handler = handler;
        this.policyChecker = new CallPolicyChecker(CallPolicy.empty());
    }

    @Override
    public void doApply() throws FeatureProcessorException {
        CallPolicy callPolicy = policyStorage.getPolicy();
        logger.debug("[CallPolicyProcessor][doApply] call policy is:[%s]", callPolicy);
        // Only a valid policy on a device without telephony is an error; an invalid or empty
        // policy passes and still replaces the checker. When this throws, the previous checker
        // stays in place.
        if (!callPolicyManager.isTelephonySupported() && callPolicy.isValid()) {
            throw new FeatureProcessorException("callpolicy");
        }
        policyChecker = new CallPolicyChecker(callPolicy);
    }

    @Override
    public void doWipe() throws FeatureProcessorException {
        policyStorage.clean();
        // Resets to an empty-policy checker so later call checks no longer use the wiped policy.
        policyChecker = new CallPolicyChecker(CallPolicy.empty());
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {

    }

    public boolean isIncomingNumberBlocked(@Nullable final String number) {
        logger.debug("[CallPolicyProcessor][isIncomingNumberBlocked] Call from %s", number);

        // Null or empty numbers become the first unknown-number entry, which getNumbers keeps
        // verbatim, so a policy that lists unknown callers matches them.
        final String incomingNumber = fixNumber(number);

        logger.debug("PhoneCallReceiver] Detected incoming call, number = %s", incomingNumber);
        if (shouldRejectIncomingCall(incomingNumber)) {
            notify(incomingNumber, true);
            return true;
        }
        return false;
    }

    public boolean isOutgoingNumberBlocked(@Nullable final String number) {
        logger.debug("[PhoneCallReceiver] Detected outgoing call, number = %s", number);

        final String outgoingNumber = fixNumber(number);

        // There is no call-state check on this path: every outgoing number goes straight to the
        // checker.
        if (shouldAbortOutgoingCall(outgoingNumber)) {
            notify(outgoingNumber, false);
            return true;
        }

        return false;
    }

    private boolean shouldAbortOutgoingCall(@NotNull final String outgoingNumber) {
        return !policyChecker.isOutgoingCallAllowed(outgoingNumber);
    }

    private boolean shouldRejectIncomingCall(@NotNull final String incomingNumber) {
        // A number is rejected only while CallPolicyManager reports an incoming call; otherwise it
        // is allowed whatever the policy says.
        return callPolicyManager.isIncomingCall()
                && !policyChecker.isIncomingCallAllowed(incomingNumber);
    }

    @NotNull
    private String fixNumber(@Nullable final String number) {
        return TextUtils.isEmpty(number) ? CallPolicy.getUnknown().get(0) : number;
    }

    private void notify(final String number, boolean incoming) {
        logger.info("[CallPolicyProcessor] Security policies restrict %s call, number: %s", incoming ? "incoming" : "outgoing", number);

        // The notifier receives the policy re-read from storage when the runnable runs, not the
        // one the current checker was built from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.notify(incoming, number, policyStorage.getPolicy());
            }
        });

    }

    /**
     * PhoneCallReceiver calls this after isIncomingNumberBlocked returns true, to end the ringing
     * call.
     */
    public void cancelCall() {
        callPolicyManager.blockCall();
    }

}
