package net.quaritor.mobicontrol.ui.contentmanagement;

/**
 * Told of content library synchronization and connection events.
 */
public interface ContentLibraryCallback {
    void syncStart(int totalFiles, long totalSize);

    void syncEnd();

    void onConnect();

    void onDisconnect();

    void blockReceived(int fileId, int fileVersion, long currentBlock, long totalBlock, long payload);

    void updateListView();

    void updateListView(long id);
}
