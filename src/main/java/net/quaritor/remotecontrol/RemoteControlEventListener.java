/*
 * Callback contract for remote control sessions: the int constants are event types passed to
 * eventUpdate, and the other methods show or ask through message boxes, with askMessageBox
 * returning an int answer.
 */
package net.quaritor.remotecontrol;

public interface RemoteControlEventListener {
    int START = 0;
    int UPDATE = 1;
    int ERROR = 2;
    int STOPPED = 3;
    int SOFT_RESET = 4;
    int HANDSHAKE_DONE = 5;
    int LOGIN_REQUIRED = 6;

    int askMessageBox(int type, String caption, String text, int flags, int timeout);

    void promptMessageBox(int type, String caption, String text, int timeout);

    void showMessageBox(int type, String caption, String text, int timeout);

    void eventUpdate(int type, String msgParam);
}
