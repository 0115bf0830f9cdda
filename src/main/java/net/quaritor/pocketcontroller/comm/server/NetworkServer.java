/*
 * Base for port-bound servers that react to connectivity changes: activate registers a receiver
 * for connectivity broadcasts, each of which calls the subclass's handleNetworkStateChanged, and
 * deactivate unregisters it.
 */
package net.quaritor.pocketcontroller.comm.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.quaritor.pocketcontroller.comm.ServerListener;

public abstract class NetworkServer extends BaseServer {

  private final int port;
  protected final WiFiBroadcastReceiver mWifiReceiver;

  public NetworkServer(final int port, final Context context, final ServerListener listener) {
    super(context, listener);
    this.port = port;
    mWifiReceiver = new WiFiBroadcastReceiver();
  }

  protected int getPort() {
    return port;
  }

  @Override
  public void activate() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    mContext.registerReceiver(mWifiReceiver, intentFilter);
  }

  @Override
  public void deactivate() {
    // Any exception here is ignored, e.g. the one Android throws when the receiver was never
    // registered because activate was not called.
    try{mContext.unregisterReceiver(mWifiReceiver);} catch(Exception ignored){}
  }

  protected boolean isNetworkAvailable() {
    final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only Wi-Fi counts: with mobile data connected and Wi-Fi off this gives false.
    final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
  }

  protected abstract void handleNetworkStateChanged();

  /**
   * Inner non-static class so the callback reaches the enclosing server's
   * handleNetworkStateChanged, whatever the broadcast's contents.
   */
  protected class WiFiBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      handleNetworkStateChanged();
    }
  }

}
