/*
 * Connects to the authentication service in another package and records whether it accepted this
 * app. doBindService binds with an explicit intent, and once the connection arrives, m_connect
 * wraps the binder in m_service and sends a registration message whose replyTo is m_messenger. The
 * service replies to that messenger, and IncomingHandler turns the result code into
 * m_authenticated and, on success, a call to the registered callback. doUnbindService sends an
 * unregister message with the same messenger before unbinding, so both messages name the same
 * reply target.
 */
package com.obdator.secureweb.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

class AuthenticationClient
{
	private static final String TAG = "SecureWebClient";

	private static final int MSG_REGISTER_CLIENT = 1;
	private static final int MSG_UNREGISTER_CLIENT = 2;
	private static final int MSG_AUTH_RESULTS = 3;

	private static final int RESULT_CODE_SUCCESS = 0;
	private static final int RESULT_CODE_INVALID_PACKAGE = 1;
	private static final int RESULT_CODE_VERSION_MISMATCH = 2;

	private static final String DEFAULT_ACTION = "com.obdator.secureweb.AUTHENTICATION_SERVICE";

	/**
	 * Null until onServiceConnected runs and set back to null on disconnect, so doUnbindService
	 * only sends the unregister message while a live service is held.
	 */
	Messenger m_service = null;
	/**
	 * Holds bindService's return value, so it stays false when the system could not bind, and
	 * doUnbindService then skips unbindService.
	 */
	boolean m_isBound;
	private boolean m_authenticated = false;
	private static Context m_context = null;
	private CallbacksSecureWeb m_callback;

	/**
	 * Because m_context is static, each new instance replaces the context used by every existing
	 * instance.
	 */
	public AuthenticationClient(Context context)
	{
		m_context = context;
	}

	public void doBindService()
	{
		SecureWebContract.updateProviderAuthority("com.obdator.secureweb.provider");
		Intent intent = new Intent(DEFAULT_ACTION);
		// Limiting the intent to one package makes it explicit, which recent Android versions
		// require for bindService.
		intent.setPackage("com.obdator.secureweb");
		// Binding is asynchronous: the connection, and with it authentication, arrives later
		// through m_connect.
		m_isBound = m_context.bindService(intent, m_connect, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindService()
	{
		if (m_isBound)
		{
			// If we have received the service, and hence registered with it, then
			// now is the time to unregister.
			if (m_service != null)
			{
				try
				{
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					// The service gets the same messenger it received at registration, which lets
					// it match this client.
					msg.replyTo = m_messenger;
					m_service.send(msg);
				}
				catch (RemoteException e)
				{
					// There is nothing special we need to do if the service
					// has crashed.
				}
			}

			// Detach our existing connection.
			m_context.unbindService(m_connect);
			m_isBound = false;
		}
	}

	public boolean isAuthenticated()
	{
		return m_authenticated;
	}

	public void setCallbacks(CallbacksSecureWeb callback)
	{
		m_callback = callback;
	}

	/**
	 * Created during field initialisation, so the thread that constructs AuthenticationClient must
	 * have a Looper; replies are handled on that thread.
	 */
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_AUTH_RESULTS:
						Toast.makeText(m_context, "Results from service: " + msg.arg1, Toast.LENGTH_LONG);
						// Any code other than these three leaves m_authenticated unchanged.
						switch (msg.arg1)
						{
							case RESULT_CODE_SUCCESS:
								m_authenticated = true;
								Log.i(TAG, "ClientAuthentication: SUCCESS");
								// The callback is optional, and only success notifies it; the two
								// failure codes are just logged.
								if (m_callback != null)
									m_callback.onRefresh();
								break;

							case RESULT_CODE_INVALID_PACKAGE:
								Log.w(TAG, "ClientAuthentication: INVALID PACKAGE");
								m_authenticated = false;
								break;

							case RESULT_CODE_VERSION_MISMATCH:
								Log.w(TAG, "ClientAuthentication: VERSION MISMATCH");
								m_authenticated = false;
								break;
						}
						break;

				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Target we publish for clients to send messages to the service.
	 */
	private final Messenger m_messenger = new Messenger(new IncomingHandler());

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection m_connect = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_service = new Messenger(service);
			authenticate();
		}

		// The binding itself remains, so if the system reconnects, onServiceConnected sends a
		// fresh registration; m_authenticated keeps its last value meanwhile.
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// These are buh bye if the service dies
			m_service = null;
		}

		private void authenticate()
		{
			try
			{
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = m_messenger;

				Bundle bundle = new Bundle();
				Crypto crypto = new Crypto("secureweb");
				// The package name is encrypted by Crypto and Base64-encoded, and the service's
				// RESULT_CODE_INVALID_PACKAGE reply refers to this field.
				bundle.putString("originator", crypto.encryptAsBase64(m_context.getPackageName().getBytes()));
				// A RESULT_CODE_VERSION_MISMATCH reply means the service did not accept this fixed
				// number.
				bundle.putInt("version", 3);
				msg.setData(bundle);

				m_service.send(msg);
			}
			catch (RemoteException e)
			{
				// The service just crashed so we are done.
			}
		}
	};
}
