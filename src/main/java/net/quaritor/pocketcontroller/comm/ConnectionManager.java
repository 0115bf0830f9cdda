package net.quaritor.pocketcontroller.comm;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.comm.server.Server;
import net.quaritor.pocketcontroller.comm.server.bt.BluetoothServer;
import net.quaritor.pocketcontroller.comm.server.tcp.TcpServer;
import net.quaritor.pocketcontroller.licensing.RemoteControlSession;
import net.quaritor.pocketcontroller.remotecontrol.PocketControllerRemoteControlEngine;
import net.quaritor.pocketcontroller.remotecontrol.PocketControllerRemoteControlEngineProvider;
import net.quaritor.pocketcontroller.utils.AdbLogger;

@Singleton
public class ConnectionManager implements ServerListener, RemoteControlSession {
	private final Context m_Context;
	private final PocketControllerRemoteControlEngineProvider engineProvider;
	private final Logger logger;
	private final List<Server> servers = new ArrayList<Server>();
	private PocketControllerRemoteControlEngine engine;
	
	@Inject
	public ConnectionManager(
			Context context,
			PocketControllerRemoteControlEngineProvider engineProvider,
			Logger logger) {
		 m_Context = context;
		 this.engineProvider = engineProvider;
		 this.logger = logger;
		 servers.add(new TcpServer(Constants.REMOTE_CONTROL_PORT, m_Context, this));
		 servers.add(new BluetoothServer(Constants.BT_REMOTE_CONTROL_SERVICE_UUID, 
				 Constants.BT_REMOTE_CONTROL_SERVICE_RECORD, m_Context, this));
	}
	
	public void start() {
		for (Server server : servers) server.activate();
	}
	
	public void stop() {
		for (Server server : servers) server.deactivate();
	}
	
	@Override
	public synchronized void onConnectionEstablished(
			InputOutputStream stream) {
		// only supports one connection at a time
		onConnectionTerminated();
		engine = engineProvider.get(stream);
		engine.start();
	}
	
	@Override
	public synchronized void onConnectionTerminated() {
		if (engine != null) {
			engine.stop();
			engine = null;
		}
	}

	@Override
	public synchronized void terminate() {
		AdbLogger.warning("ConnectionManager.terminate: received trial terminate");
		onConnectionTerminated();
	}

	@Override
	public synchronized boolean isActive() {
		return (engine != null) && engine.isRunning();
	}

	public synchronized int getConnectionType() {
		return engine != null? engine.getConnectionType(): -1;
	}
}
