/*
 * Runs per-package application data backup and restore through the application control manager on
 * the execution pipeline. Both public methods return at once and leave the work to a pipeline
 * task. Each task parses the entries from the key-value data with
 * ApplicationBackupSettings.fromKetValueString and handles every entry in its own try block. It
 * collects the names of the packages whose call threw, then sends a single error message through
 * the message bus. When every entry succeeds, nothing is sent.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * 
 * Runs Samsung application data backup and restore.
 * 
 */
public class BackupApplicationDataProcessor {

    private final ExecutionPipeline executionPipeline;
    private final SamsungMdmV3ApplicationControlManager samsungMdmV3ApplicationControlManager;
    private final MessageBus messageBus;
   
    
    @Inject
    public BackupApplicationDataProcessor(ExecutionPipeline executionPipeline, Logger logger, 
                                          final SamsungMdmV3ApplicationControlManager samsungMdmV3ApplicationControlManager,
                                          final MessageBus messageBus) {
        this.executionPipeline = executionPipeline;
        
        this.samsungMdmV3ApplicationControlManager = samsungMdmV3ApplicationControlManager;
        
        this.messageBus = messageBus;
    }
    
    
    /**
     * Submits without waiting, so the caller gets no result or exception. Failures are reported
     * only through the message bus.
     */
    public void backup(final KeyValueString data) {
        executionPipeline.submit(new SimpleTask<BackupApplicationDataProcessor, FeatureProcessorException>() {
            
            @Override
            protected void executeInternal() {
                backupApplicationDataBackup(data);
            }
        });
    }
    
    public void restore(final KeyValueString data) {
        executionPipeline.submit(new SimpleTask<BackupApplicationDataProcessor, FeatureProcessorException>() {
            
            
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                    restoreApplicationDataBackup(data);
            }
        });
    }
    
    /**
     * An ApplicationControlManagerException for one entry adds that package to the failure list,
     * and the loop moves on to the next entry. Other exception types are not caught here.
     */
    private void backupApplicationDataBackup(final KeyValueString data) {
        
        ApplicationBackupSettings applicationBackupSettings = ApplicationBackupSettings.fromKetValueString(data);
        List<BackupEntry> backupEntryList =  applicationBackupSettings.getBackupEntryList();
        List<String> exceptionsList = new ArrayList<String>();

        for(BackupEntry entry : backupEntryList) {
              try { 
                  samsungMdmV3ApplicationControlManager.backupApplicationData(entry.getPackageName(), entry.getFileName());
              }  catch (ApplicationControlManagerException ex) {
                  exceptionsList.add(entry.getPackageName()); 
              }
        }
        
        // The message is sent asynchronously and only when at least one entry failed. An empty
        // entry list sends nothing.
        if(!exceptionsList.isEmpty()) {
            messageBus.sendMessageAsync(buildMessageForDs(exceptionsList));
        }
        
    }
    
    /**
     * The message text is the fixed prefix followed by each package name plus a newline. For
     * example, ["a", "b"] gives "Failed to backup apps:a\nb\n", which is sent as a DEVICE_ERROR
     * event at ERROR log level.
     */
    private Message buildMessageForDs(final List<String> exceptionsList) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("Failed to backup apps:");
        
        for(String exceptionPkgName : exceptionsList) {
            strBuffer.append(exceptionPkgName);
            strBuffer.append('\n');
        }
        
        return DsMessage.make(strBuffer.toString(), McEvent.DEVICE_ERROR, LogLevel.ERROR);
                   
    }
    private  void restoreApplicationDataBackup(final KeyValueString data) throws FeatureProcessorException {
        
        ApplicationBackupSettings applicationBackupSettings = ApplicationBackupSettings.fromKetValueString(data);
        List<BackupEntry> backupEntryList =  applicationBackupSettings.getBackupEntryList();
        List<String> exceptionsList = new ArrayList<String>();

        // This loop mirrors the backup loop: each failed restore is collected by package name
        // rather than stopping the remaining entries.
        for(BackupEntry entry : backupEntryList) {
              try {
                  samsungMdmV3ApplicationControlManager.restoreApplicationData(entry.getPackageName(), entry.getFileName());
              }  catch (ApplicationControlManagerException ex) {
                  exceptionsList.add(entry.getPackageName()); 
              }
        }
        if(!exceptionsList.isEmpty()) {
            messageBus.sendMessageAsync(buildMessageForDs(exceptionsList));
        }
               
    }
}
