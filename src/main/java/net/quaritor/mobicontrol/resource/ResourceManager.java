package net.quaritor.mobicontrol.resource;

import java.io.File;

/**
 * Handlers must be added before downloadResource to receive INIT and DOWNLOAD_START.
 */
public interface ResourceManager
{
    /**
     * Downloads resource to destFile.
     * Example of usage:
     * <pre>
     * {@code
     *      resourceManager.downloadResource(destFile);
     *      resourceManager.addProgressHandler(new ProgressHandler(){
     *          public void notify(ProgressState state, Object... values){
     *              if(state == ProgressState.DOWNLOAD_START) {
     *                  ... // downloading started, <code>values[0]</code> contains the total size in Kb
     *              } else if(state == ProgressState.DOWNLOAD_PROGRESS) {
     *                  ... // downloading progress, <code>values[0]</code> contains downloaded size in Kb
     *              } else if(state == ProgressState.DOWNLOAD_CANCELED) {
     *                  ... // downloading was interrupted by user, second event can occur as well
     *              } else if(state == ProgressState.DOWNLOAD_ERROR) {
     *                  ... // downloading error, second event can occur as well
     *              } else if(state == ProgressState.DOWNLOAD_END) {
     *                  ... // all done
     *              }
     *          }
     *      });
     * }
     * </pre>
     * @param destFile
     * @throws ResourceException
     */
    void downloadResource(File destFile) throws ResourceException;

    /**
     * Downloads resource to destFile without notification.
     *
     * @param destFile target file
     * @throws ResourceException
     */
    void downloadWithoutNotifications(File destFile) throws ResourceException;

    /**
     * In BaseResourceManager this stops after the current read and sends DOWNLOAD_CANCELED. The
     * download returns normally with a partial file.
     */
    void interrupt();

    /**
     * Handlers are called in the order they were added, on the downloading thread.
     */
    void addProgressHandler(ProgressHandler handler);
}
