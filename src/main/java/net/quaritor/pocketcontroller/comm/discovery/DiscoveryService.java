/*
 * Android service hosting the discovery listeners: it creates a TCP, a Bluetooth and a multicast
 * server, activates or deactivates them from onStartCommand, and acts as their ServerListener.
 * Each accepted connection is handed to the shared DiscoveryProtocol to read a request, check it
 * and send device information back, after which the stream is closed. Other code drives it through
 * the static start and stop helpers, both of which go through startService.
 */
package net.quaritor.pocketcontroller.comm.discovery;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.comm.InputOutputStream;
import net.quaritor.pocketcontroller.comm.ServerListener;
import net.quaritor.pocketcontroller.comm.server.Server;
import net.quaritor.pocketcontroller.comm.server.bt.BluetoothServer;
import net.quaritor.pocketcontroller.comm.server.tcp.TcpServer;
import net.quaritor.pocketcontroller.comm.server.udp.MultiCastServer;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class DiscoveryService extends Service implements ServerListener {

  private static final String STOP_SERVICE_INTENT_ACTION = "net.quaritor.pocketcontroller.comm.discovery.STOP_SERVICE";

  private final List<Server> servers = new ArrayList<Server>();

  @Inject
  DiscoveryProtocol discoveryProtocol;

  @Override
  public void onCreate() {
    super.onCreate();

    // inject dependencies
    BaseApplication.getInjector().injectMembers(this);

    // add servers
    servers.add(new TcpServer(5496, getApplicationContext(), this));
    servers.add(new BluetoothServer("42904a5c-f3af-4f83-945f-38858025a5d2", "soti.pcpro.discovery",
      getApplicationContext(), this));
    servers.add(new MultiCastServer(5496, "239.5.5.5",
      getApplicationContext(), this));
  }

  private void startServers() {
    AdbLogger.info("[DiscoveryService.startServers]: starting discovery servers");
    for (Server transport : servers) {
      transport.activate();
    }
  }

  public void stopServers() {
    AdbLogger.info("[DiscoveryService.stopServers]: stopping discovery servers");
    for (Server transport : servers) {
      transport.deactivate();
    }
  }

  /**
   * Returns false and logs when startService yields no component, e.g. when the service cannot be
   * found.
   */
  public static boolean start(final Context context) {
    boolean result = true;
    final ComponentName comp = context.startService(new Intent(context, DiscoveryService.class));
    if (comp == null) {
      AdbLogger.error("[DiscoveryService.startService]: critical error! startService failed");
      result = false;
    }
    return result;
  }

  public static void stop(final Context context) {
    AdbLogger.info("[DiscoveryService.stop]: stopping discovery service");
    final Intent intentService = new Intent(context, DiscoveryService.class);
    // Stopping is requested via startService with a marker action, so onStartCommand deactivates
    // the servers before stopSelf.
    intentService.setAction(STOP_SERVICE_INTENT_ACTION);
    context.startService(intentService);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {

    AdbLogger.info("[DiscoveryService.onStartCommand]");

    // A null intent or one with no action starts the servers, which also covers a START_STICKY
    // restart where the system passes a null intent; a non-empty action other than the stop action
    // does nothing.
    if ((intent != null) && !TextUtils.isEmpty(intent.getAction())) {
      if (intent.getAction().equals(STOP_SERVICE_INTENT_ACTION)) {
        AdbLogger.info("[DiscoveryService.onStartCommand]: stop action requested");
        stopServers();
        stopSelf();
      }
    } else {
      startServers();
    }

    return Service.START_STICKY;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    // Not implemented
    return null;
  }

  @Override
  public void onConnectionEstablished(final InputOutputStream stream) {

    AdbLogger.debug("[DiscoveryService.onConnectionEstablished]: new connection");

    try {
      final SotiDataBuffer request = discoveryProtocol.readRequest(stream);

      // A request that fails validation gets no reply; the stream is simply closed.
      if (discoveryProtocol.validateRequest(request)) {
        final SotiDataBuffer response = discoveryProtocol.buildResponse();
        discoveryProtocol.sendResponse(stream, response);
      }
    } catch (IOException e) {
      AdbLogger.exception(e, "[DiscoveryService.onConnectionEstablished]");
    }

    // Also reached after a logged IOException, so the connection is closed whether or not a
    // response was sent.
    stream.close();
  }

  @Override
  public void onConnectionTerminated() {
  }

}
