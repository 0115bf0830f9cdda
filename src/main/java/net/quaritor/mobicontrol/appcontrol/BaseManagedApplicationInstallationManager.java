/*
 * Tracks the outcome of package installs, updates and removals started by subclasses, then reports
 * each outcome on the message bus and in the managed-installed list. Each request registers a
 * BroadcastReceiver for the matching package intent. Installs and updates also start a polling
 * thread as a fallback. Whichever of the two finishes first claims the request through
 * tryMarkHandled, unregisters the receiver and runs the status callback exactly once. After an
 * update, a timer re-checks 60 s later that the package is still on the managed list.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public abstract class BaseManagedApplicationInstallationManager extends BaseApplicationInstallationManager {
	
	/**
	 * Serves both as the polling limit in PackageInstallCompleteChecker and as the delay before
	 * the update re-check timer fires.
	 */
	private static final int WAIT_MAX_TIMEOUT = 60000;// 60 seconds
	
    private final ApplicationInstallationInfoManager	installationInfoManager;
    private final ApplicationLockManager				applicationLockManager;
    private final PackageFileHelper 					packageFileHelper;
    private final MessageBus            				messageBus;

    protected BaseManagedApplicationInstallationManager(@NotNull final Context context,
            												 @NotNull final ApplicationInstallationInfoManager installationInfoManager, 
            												 @NotNull final ApplicationLockManager applicationLockManager,
            												 @NotNull final PackageFileHelper packageFileHelper,
            												 @NotNull final MessageBus messageBus,
            												 @NotNull final Logger logger) {
        super(context, logger);

        this.installationInfoManager = installationInfoManager;
        this.applicationLockManager = applicationLockManager;
        this.packageFileHelper = packageFileHelper;
        this.messageBus = messageBus;
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected PackageFileHelper getPackageFileHelper() {
        return packageFileHelper;
    }
    
    protected ApplicationLockManager getApplicationLockManager() {
    	return applicationLockManager;
    }
    
    protected void installPackageAddedCompletionCallback(final String packageName) {
    	
    	setCompletionCallback(packageName, Intent.ACTION_PACKAGE_ADDED, new PackageStatusCallback() {
			
			@Override
			public void onCompleted(String associatedPackage, String intentAction, boolean status) {
				
				// The receiver always reports with its own package and action, so this check only
				// passes matching reports on. A failed status logs but sends no message.
				if (associatedPackage.equals(packageName) && Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
					
					getLogger().info("[%s] Pkg {%s} installation completed, status=%s", getTag(), packageName, status);
					
					if (status) {
						sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
					}
					
					// The list is only added to when the package is missing from it, so repeat
					// installs leave no duplicates. commitManagedInstalledList then persists the
					// change.
					if (status && (! installationInfoManager.getManagedInstalledList().contains(packageName))) {
						installationInfoManager.addToManagedInstalledList(packageName);
						installationInfoManager.commitManagedInstalledList();
					}
				}
			}
		});
    }

    protected void installPackageReplacedCompletionCallback(final String packageName) {
    	
    	setCompletionCallback(packageName, Intent.ACTION_PACKAGE_REPLACED, new PackageStatusCallback() {
			
			@Override
			public void onCompleted(final String associatedPackage, final String intentAction, final boolean status) {
				
				if (associatedPackage.equals(packageName) && Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {
					
					getLogger().info("[%s] Pkg {%s} update completed, status=%s", getTag(), packageName, status);
					
					if (status) {
						sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
					}
					
					if (status && (! installationInfoManager.getManagedInstalledList().contains(packageName))) {
						installationInfoManager.addToManagedInstalledList(packageName);
						installationInfoManager.commitManagedInstalledList();
					}

					// The re-check is scheduled whether or not the update succeeded.
					doDelayedUpdateCheck(packageName);
				}
			}
		});
    }

    protected void installPackageRemovedCompletionCallback(final String packageName) {
    	
    	// Removals get a receiver only and no polling thread. The receiver stays registered until
    	// a matching REMOVED broadcast arrives.
    	setCompletionCallback(packageName, Intent.ACTION_PACKAGE_REMOVED, new PackageStatusCallback() {
			
			@Override
			public void onCompleted(final String associatedPackage, final String intentAction, final boolean status) {
				
				if (associatedPackage.equals(packageName) && Intent.ACTION_PACKAGE_REMOVED.equals(intentAction)) {
					
					getLogger().info("[%s] Pkg {%s} uninstall completed, status=%s", getTag(), packageName, status);
					
					if (status) {
						sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm", packageName);
					}
				}
			}
		});
    }

    /**
     * Called once per request, with the package, the action, and whether the operation is judged
     * successful.
     */
    interface PackageStatusCallback {
    	void onCompleted(String associatedPackage, String intentAction, boolean status);
    }
    
    private BroadcastReceiver setPackageMonitor(final String packageName, final String intentAction, final PackageStatusCallback statusCallback) {

    	final IntentFilter intentFilter = new IntentFilter(intentAction);
		// Package broadcasts carry a package: URI. Android only matches an intent that has data
		// against a filter declaring that scheme, so without this line the receiver would never
		// fire.
		intentFilter.addDataScheme("package");
		
		final PackageCallbackReceiver packageCallbackReceiver = new PackageCallbackReceiver(packageName, intentAction, statusCallback);
		
		// Registered on the shared context. Only the handler that wins tryMarkHandled unregisters
		// it.
		getContext().registerReceiver(packageCallbackReceiver, intentFilter);
		
		return packageCallbackReceiver;
    }

	private void setCompletionCallback(final String packageName, final String intentAction, final PackageStatusCallback statusCallback) {
    	
    	final BroadcastReceiver packageListener = setPackageMonitor(packageName, intentAction, statusCallback);
    	
    	// Installs and updates are also polled, in case the broadcast never arrives
    	if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction) || Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {
    		new PackageInstallCompleteChecker(statusCallback, packageListener, intentAction, packageName).start();
    	}
    }

    /**
     * Waits 0.5 s, then polls about every 1 s until the package is installed (for an update, until
     * the REPLACED broadcast is handled) or more than 60 s pass, then waits 0.5 s more. The worst
     * case is about 62 s before the fallback report.
     */
    private final class PackageInstallCompleteChecker extends Thread {
    	/**
    	 * Base time unit in milliseconds: 500 ms before and after polling, and 2 × 500 = 1000 ms
    	 * between checks.
    	 */
    	private static final int DELAY_PARAM = 500;
    	private final PackageStatusCallback statusCallback;
    	private final BroadcastReceiver packageListener;
        private final String intentAction;
		private final String packageName;
    	
		private PackageInstallCompleteChecker(final PackageStatusCallback statusCallback,
												final BroadcastReceiver packageListener,
												final String intentAction, 
												final String packageName ) {
			this.statusCallback = statusCallback;
			this.packageListener = packageListener;
    		this.intentAction = intentAction;
    		this.packageName = packageName;
		}

		/**
		 * An interrupt only ends the current sleep early and is logged. Polling continues as
		 * before.
		 */
		private void doDelay(final long time) {
    		try {
	    		Thread.sleep(time);
	    	} catch (final InterruptedException e) {
	    		getLogger().debug(e);
	    	}
    	}
    	
		@Override
		public void run() {
			doDelay(DELAY_PARAM);
			
			final long startTick = System.currentTimeMillis();
			
			// For an update, the old version is already installed, so isApplicationInstalled alone
			// would end the loop at once. The loop must also wait until the REPLACED receiver has
			// handled the broadcast.
			while (! isApplicationInstalled(packageName)
					|| (Intent.ACTION_PACKAGE_REPLACED.equals(intentAction) && ! ((PackageCallbackReceiver)packageListener).isReceiverHandled())) {
				
				if ((System.currentTimeMillis() - startTick) > WAIT_MAX_TIMEOUT) {
					break;
				}
				
				doDelay(2*DELAY_PARAM);
			}
			
			doDelay(DELAY_PARAM);
			
			// If the receiver already claimed this request, the checker does nothing. Otherwise
			// the status reported is the actual install state, so a timeout with the package
			// absent reports false.
			if (((PackageCallbackReceiver)packageListener).tryMarkHandled()) {
				getContext().unregisterReceiver(packageListener);
				
				// Locking on the callback keeps its body from running on two threads at once.
				synchronized (statusCallback) {
					statusCallback.onCompleted(packageName, intentAction, isApplicationInstalled(packageName));
				}
			}
		}
    }

    private static final class PackageCallbackReceiver extends BroadcastReceiver {
    	
    	/**
    	 * Volatile because the polling thread reads this flag without taking the receiver's lock.
    	 */
    	private volatile boolean receiverHandled;
    	private final String packageName;
    	private final String intentAction;
        private final PackageStatusCallback statusCallback;
        
        private PackageCallbackReceiver(final String packageName, final String intentAction, final PackageStatusCallback statusCallback) {
			this.packageName = packageName;
			this.intentAction = intentAction;
			this.statusCallback = statusCallback;
		}

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
            // For a URI such as package:com.example.app, the scheme-specific part is the bare
            // package name. The filter's package scheme ensures getData() is present.
            final String updatedPackage = intent.getData().getSchemeSpecificPart();

            if (updatedPackage.equals(packageName) && intent.getAction().equals(intentAction)) {

            	// A broadcast always reports success. A second matching broadcast, or one arriving
            	// after the checker claimed the request, is ignored.
            	if (tryMarkHandled()) {
                context.unregisterReceiver(this);
                
                synchronized (statusCallback) {
                	statusCallback.onCompleted(packageName, intentAction, true);
				}
            	}
            }
        }

		/**
		 * An atomic test-and-set shared by the receiver and the checker thread. Exactly one caller
		 * gets true.
		 */
		private synchronized boolean tryMarkHandled() {
			if (receiverHandled) {
				return false;
			}
			receiverHandled = true;
			return true;
		}

		public boolean isReceiverHandled() {
			return receiverHandled;
		}

		public void setReceiverHandled(boolean receiverHandled) {
			this.receiverHandled = receiverHandled;
		}
    }
    
    private void doDelayedUpdateCheck(final String packageName) {
    	// Each call creates its own Timer, which runs the task once after WAIT_MAX_TIMEOUT (60 s).
    	// The task re-adds the package only if it is still installed and missing from the list.
    	new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (isApplicationInstalled(packageName) && (!installationInfoManager.getManagedInstalledList().contains(packageName))) {
					getLogger().warn("[%s] Adding back pkg {%s} to managed list ..", getTag(), packageName);
					installationInfoManager.addToManagedInstalledList(packageName);
					installationInfoManager.commitManagedInstalledList();
				}
			}
		}, WAIT_MAX_TIMEOUT);
    }
    
    private void sendPackageNotification(final String destination, final String updatedPackage) {
		// Broadcast message to interested parties
	    final Bundle params = new Bundle();
	    
	    // Listeners read the package name from the "package" key of the message bundle.
	    params.putString("package", updatedPackage);
	    
	    final Message packageInstalledMessage = new Message(destination, null, params);
	    
	    messageBus.sendMessageAsync(packageInstalledMessage);
	}
    
    /**
     * Vendor hooks for the platform-specific install, uninstall and update. Each returns whether
     * the request was accepted.
     */
    protected abstract boolean doVendorPackageInstall(String packageFileName, boolean installOnSDCard);

    protected abstract boolean doVendorPackageUninstall(String packageName);

    protected abstract boolean doVendorPackageUpdate(String packageFileName);
    
    protected abstract boolean isSupportedSDCardInstallation();
}
