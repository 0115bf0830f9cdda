package net.quaritor.pocketcontroller.comm;

import java.io.IOException;

public interface InputOutputStream {
	int getConnectionType();
	
	void close();
	
	void write(byte buffer[], int offset, int length) throws IOException;
	
	int read(byte buffer[], int offset, int length) throws IOException;
}
