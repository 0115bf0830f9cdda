/*
 * Base for server transports holding the Android context and the listener; getThreadName builds
 * labels such as "TcpServer: DiscoveryService" from both class names.
 */
package net.quaritor.pocketcontroller.comm.server;

import android.content.Context;

import net.quaritor.pocketcontroller.comm.ServerListener;

public abstract class BaseServer implements Server {

  protected final Context mContext;
  protected final ServerListener listener;

  protected BaseServer(final Context context, final ServerListener listener) {
    this.mContext = context;
    this.listener = listener;
  }

  protected String getThreadName() {
    return getClass().getSimpleName() + ": " + listener.getClass().getSimpleName();
  }

}
