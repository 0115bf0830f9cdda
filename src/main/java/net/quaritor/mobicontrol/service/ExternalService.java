/*
 * Base for clients of a bound Android service. getService binds on demand and blocks the calling
 * thread until onServiceConnected converts the binder via getFromBinder, or until a five-second
 * timeout passes. The connected proxy is cached in a field until disconnection, or until the
 * agent's pre-shutdown message unbinds it. Subclasses supply the binder conversion and call a
 * getService overload; a failed bind surfaces as RemoteException.
 */
package net.quaritor.mobicontrol.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

@Subscriber
public abstract class ExternalService<T> implements ServiceConnection {
    /**
     * Milliseconds that bindService waits for onServiceConnected before treating the bind as
     * failed.
     */
    private static final long SERVICE_BINDING_TIMEOUT = 5000L;
    /**
     * Monitor that pairs the connection callback's notifyAll with the binding thread's wait.
     */
    private final Object serviceLock = new Object();
    private final Context context;
    private final Logger logger;
    private T service;

    @Inject
    public ExternalService(final Context context,
                           final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        synchronized (serviceLock) {
            this.service = getFromBinder(service);
            serviceLock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.service = null;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.pre_shutdown"))
    public void onAgentShutdown(final Message message) throws MessageListenerException {
        releaseService();
    }

    protected abstract T getFromBinder(IBinder service);

    /**
     * Reuses the cached proxy when present; otherwise binds with an intent whose action is the
     * class's fully qualified name.
     */
    protected synchronized T getService(Class<T> remoteServiceName) throws RemoteException {
        if (service == null) {
            if (!bindService(remoteServiceName.getName())) {
                throw new RemoteException();
            }
        }

        return service;
    }

    protected synchronized T getService(String remoteServiceName) throws RemoteException {
        if (service == null) {
            if (!bindService(remoteServiceName)) {
                throw new RemoteException();
            }
        }

        return service;
    }

    /**
     * Unlike the name-based overloads, this always drops any current binding first and rebinds
     * with the given intent, so each call reconnects.
     */
    protected synchronized T getService(final Intent service) throws RemoteException {
        releaseService();

        if (!bindService(service)) {
            throw new RemoteException();
        }

        return this.service;
    }

    protected Logger getLogger() {
        return logger;
    }

    private boolean bindService(final Intent service) {
        context.bindService(service, this, Context.BIND_AUTO_CREATE);

        // wait for service connection
        synchronized (serviceLock) {
            try {
                serviceLock.wait(SERVICE_BINDING_TIMEOUT);
            } catch (InterruptedException e) {
                logger.error("[ExternalService][bindService] error : %s", e);
            }
        }

        // A timeout or interruption leaves service null, which the getService overloads turn into
        // RemoteException.
        return this.service != null;
    }


    private boolean bindService(final String service) {
        return bindService(new Intent(service));
    }

    /**
     * Clears the cache before unbinding, and does nothing when no proxy is cached.
     */
    private void releaseService() {
        if (service != null) {
            service = null;
            context.unbindService(this);
        }
    }
}
