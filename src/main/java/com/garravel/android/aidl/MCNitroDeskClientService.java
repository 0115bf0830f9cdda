/*
 * Exposes a bound binder service through which another app registers with this client, and through
 * which this side waits for the reply to its own registration request. Every doRegister call first
 * checks the calling UID's package signature against a fixed set of hex-encoded certificates. A
 * validated request with isResponse 0 is sent back, marked as a response, on a new thread through
 * the injected exchange manager. Any other isResponse value is stored in the static _reg and wakes
 * threads blocked in syncRegistrationResult, so the waiting side and the binder side meet on the
 * shared static lock.
 */
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.email.nitrodesk.NitrodeskExchangeManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.security.CallerVerificationService;
import net.quaritor.mobicontrol.security.VerificationServiceException;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

public class MCNitroDeskClientService extends Service
{
    // the name of the MDM client sent back during registration
    public static final String MDM_CLIENT_NAME = "SOTI";

    /**
     * Longest wait in syncRegistrationResult, in milliseconds, so a caller blocks for at most ten
     * seconds per attempt.
     */
    private static final long SERVICE_REGISTRATION_TIMEOUT = 10000;

    /**
     * Guards _reg and is the monitor that syncRegistrationResult waits on and
     * notifyRegistrationComplete signals; being static, it is shared by every service instance and
     * thread.
     */
    private static final Object registrationLock = new Object();
    /**
     * Last registration reply received, or null while a wait is in progress or after a timeout.
     */
    private static RegisterRequest _reg;

    /**
     * Used by sendResponse to deliver the returned registration from a background thread.
     */
    @Inject
    NitrodeskExchangeManager nitrodeskExchangeManager;

    @Inject
    private Logger logger;

    @Inject
    private CallerVerificationService callerVerificationService;

    @Override
    public IBinder onBind(Intent intent)
    {
        logger.debug("[MCNitroDeskClientService][onBind] Received Client service BIND request");
        // The same stub instance is handed to every client that binds.
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Fills the @Inject fields from the application injector; until this runs, logger and the
        // other injected fields are null, so it must come before any binder call or onBind uses
        // them.
        BaseApplication.getInjector().injectMembers(this);
    }

    // hex string signatures
    private static final Set<String> NITRODESK_SIGNATURES = ImmutableSet.of("30820261308201caa0030201020204491b2bc8300d06092a864886f70d01010505003075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d6172301e170d3038313131323139313732385a170d3336303333303139313732385a3075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d617230819f300d06092a864886f70d010101050003818d00308189028181008535551585ada20a71a43666317eb36e1839e5ad6887a386c19f59463f93608a691e556f9e1574283bf64b2ad192b171b012454130bc38b4df89caab76acf0eb76aaf15d92e119a20595674c8230279b2bfa6d658c78100d2c7302317d55017338d1da96febd2bd7241dfedd8c5c5e2c67fadebdf834b644d77567f8b0a4f5830203010001300d06092a864886f70d01010505000381810035a3c093d701f66604b662efb71e2266e7865c92b2528440b84de23dd3caa31332c78162781c9bb8afef2c0331725adb6fc6c5ea401adfaa16f84c3758a19620183eb6fd77c769e73ee6dc186f85a48751a6558666e80e79aaf2de9201feda52d1f08270984124e82a53d81e614c65ac01a767b47774f41b6b633556b3783b73"
            .toUpperCase(),
            "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085"
            .toUpperCase());

    /**
     * Binder entry points; they run on binder threads, so getCallingUid reports the UID of the
     * remote app making the call.
     */
    private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub()
    {
        @Override
        public ServiceResponse doRegister(RegisterRequest request)
        {
            ServiceResponse response;
            logger.debug("[MCNitroDeskClientService][doRegister] Received Registration call from %s", request.agentPackageName);
            // The calling UID is only meaningful while still inside the incoming call, so it is
            // read before any work moves to another thread.
            int callerUID = getCallingUid();
            if (validatePackageName(callerUID))
            {
                response = new ServiceResponse(0, "Registration done");
                logger.debug("[MCNitroDeskClientService][doRegister] Signature validated");
                // isResponse 0 marks a request started by the peer: it is flipped to 1, given our
                // client name and sent back as the same object; any other value means the peer is
                // answering a request this side sent.
                if (request.isResponse == 0)
                {
                    request.isResponse = 1;
                    request.clientName = MDM_CLIENT_NAME;
                    sendResponse(request);
                }
                else
                {
                    // it is a response to our request, wake up the thread waiting for it
                    MCNitroDeskClientService.notifyRegistrationComplete(request);
                }
            }
            else
            {
                logger.debug("[MCNitroDeskClientService][doRegister] Signature validation failed");
                // Status 1 tells the caller its signature was not accepted; the request is neither
                // sent back nor recorded.
                response = new ServiceResponse(1, "Signature check failed");
            }
            return response;
        }

        @Override
        public com.garravel.android.aidl.ServiceResponse configComplete(String ConfigCorrelationID) throws RemoteException
        {
            // Only logs the correlation ID and acknowledges with status 0; no state changes.
            ServiceResponse resp = new ServiceResponse(0, "Configuration complete request");
            logger.debug("[MCNitroDeskClientService][configComplete] Configuration completed :%s", ConfigCorrelationID);
            return resp;
        }

        @Override
        public ServiceResponse doCommand(String CorrelationID) throws RemoteException
        {
            // not implemented
            return null;
        }

        @Override
        public ServiceResponse requestConfig()
        {
            // Answers with status 3 and no configuration payload; nothing else happens.
            ServiceResponse resp = new ServiceResponse(3, "Request Configuration request");
            logger.debug("[MCNitroDeskClientService][requestConfig] request Config received.");
            return resp;
        }

        private void sendResponse(final RegisterRequest request)
        {
            // The outgoing call runs on its own thread so doRegister can return its
            // ServiceResponse to the peer without waiting on the reverse binder call.
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        logger.debug("[MCNitroDeskClientService][doRegister] send back registration response");
                        nitrodeskExchangeManager.doRegister(request);
                    }
                    catch (RemoteException e)
                    {
                        // A failed send is only logged; doRegister has already returned status 0
                        // by then and nothing retries.
                        logger.error("[MCNitroDeskClientService][doRegister] error :", e);
                    }
                }
            };
            t.start();
        }
    };

    /**
     * Verifies the signature of the package that called our service against the known signatures
     *
     * @return true if the caller is trusted, false otherwise
     */
    protected boolean validatePackageName(int callerUID)
    {
        // Starts false, so a VerificationServiceException leaves the caller treated as not
        // matching.
        boolean valid = false;
        try
        {
            // The predicate accepts a signature byte array only when its hex form is one of
            // NITRODESK_SIGNATURES.
            Predicate<byte[]> packageSignatureValidator = packageSignatureValidator();
            valid = callerVerificationService.verifyCaller(callerUID, packageSignatureValidator);
        }
        catch (VerificationServiceException e)
        {
            logger.error("[MCNitroDeskClientService][validatePackageName] caller verification failed", e);
        }
        return valid;
    }

    private static Predicate<byte[]> packageSignatureValidator()
    {
        return new Predicate<byte[]>()
        {

            @Override
            public Boolean f(byte[] signature)
            {
                // Set entries were upper-cased when built, so a match depends on byteArrayToHex
                // producing upper-case hex of the full signature.
                return NITRODESK_SIGNATURES.contains(StringUtils.byteArrayToHex(signature));
            }
        };
    }

    /**
     * Blocks the calling thread until notifyRegistrationComplete stores a reply or the timeout
     * passes, and reports whether a reply arrived; the logger is passed in because this static
     * method has no injected instance.
     */
    public static boolean syncRegistrationResult(Logger logger)
    {
        logger.debug("[MCNitroDeskClientService][syncRegistrationResult] waiting registration result ...");
        synchronized (registrationLock)
        {
            try
            {
                // Clearing _reg under the lock discards any reply stored before this thread took
                // it, so only replies that arrive during the wait count.
                _reg = null;
                // wait releases registrationLock so notifyRegistrationComplete can enter; if
                // nobody notifies within ten seconds it returns with _reg still null.
                registrationLock.wait(SERVICE_REGISTRATION_TIMEOUT);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait early; the result is still decided only by whether
                // _reg was set.
                logger.error("[MCNitroDeskClientService][syncRegistrationResult] error : [%s]", e.getMessage());
            }

            logger.debug("[MCNitroDeskClientService][syncRegistrationResult] Success = [%s]", _reg != null);
            return _reg != null;
        }
    }

    public static void notifyRegistrationComplete(RegisterRequest response)
    {
        synchronized (registrationLock)
        {
            _reg = response;
            // notifyAll wakes every thread waiting on the lock, and each then sees the same stored
            // reply.
            registrationLock.notifyAll();
        }
    }

    public static RegisterRequest getServerRegistry()
    {
        synchronized (registrationLock)
        {
            // Returns the last stored reply, or null if none arrived since the last wait began.
            return _reg;
        }
    }
}
