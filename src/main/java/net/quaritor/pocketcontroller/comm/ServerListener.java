package net.quaritor.pocketcontroller.comm;

import java.io.IOException;

public interface ServerListener {
	void onConnectionEstablished(InputOutputStream stream) throws IOException;

	void onConnectionTerminated();
}
