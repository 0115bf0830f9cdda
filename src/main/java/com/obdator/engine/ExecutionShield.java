/*
 * Watches which app is in the foreground by polling on a background thread and reacts to it. In
 * normal mode it polls every 2000 ms and, when the execution shield preference is on, scans a
 * package once each time the foreground package changes, reporting detections to listeners. With
 * the ild preference on it polls every 100 ms and asks LockdownWatcher to reinstate lockdown while
 * another app is in front. The last package seen is static, so every instance shares it.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

class ExecutionShield
{
	/**
	 * Last foreground package seen, or null; read and written only through the synchronized static
	 * getter and setter.
	 */
	private static String m_currentPackage = null;

	private Context m_context = null;
	private volatile Thread m_task = null;
	private volatile boolean m_isMonitorActive = false;

	ExecutionShield(Context context)
	{
		m_context = context;
	}

	// return true if a threat is detected
	private boolean checkPackage(String packageName, Context context)
	{
		boolean threatDetected = false;

		// Scans only when the package changes, compared ignoring case; since null is recorded too,
		// the sequence A, this app (null), A scans A twice.
		if ((packageName != null) && !packageName.equalsIgnoreCase(getCurrentPackage()))
		{
			threatDetected = doMalwareCheck(m_context, packageName);
		}
		setCurrentPackage(packageName);

		return threatDetected;
	}

	public static boolean doMalwareCheck(Context context, String activePackageName)
	{
		boolean threatDetected = false;
		// Nothing is scanned for null, when no definitions are loaded, for this app itself, or for
		// a package on the temporary ignore list.
		if (activePackageName != null && !Definitions.defSetEmpty(context))
		{
			if (!activePackageName.equals(context.getApplicationInfo().packageName))
			{
				if (!TemporaryMalwareIgnoreList.isIgnored(context, activePackageName))
				{
					Logging.d("Execution shield scanning: " + activePackageName);
					if (Scanner.scanPackage(context, activePackageName))
					{
						threatDetected = true;
						String appName;
						try
						{
							PackageManager pm = context.getPackageManager();
							ApplicationInfo ai = pm.getPackageInfo(activePackageName, 0).applicationInfo;
							appName = (String) pm.getApplicationLabel(ai);
						}
						catch (final PackageManager.NameNotFoundException e)
						{
							// The package name stands in for the label when the package is not
							// found or its label is not a String.
							appName = activePackageName;
						}
						catch (final ClassCastException cex)
						{
							appName = activePackageName;
						}

						MalwareFoundItemApp result = MalwareFoundAppList.getByPackageName(context, activePackageName);	
						// Listeners hear of the detection only when the found list holds an entry
						// for the package; the method returns true either way.
						if (result != null)
						{
							ActiveProtection.tellListenersAboutExecutionShieldDetection(context, activePackageName, appName, result.getDefinitionID());
						}
					}
				}
				else
				{
					Logging.d("Execution shield ignored: " + activePackageName);
				}
			}
		}
		return threatDetected;
	}

	public static String getActivePackage(Context context)
	{
		String activePackageName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the top task is requested; its top activity's package counts as the foreground app,
		// and this app itself maps to null.
		List< ActivityManager.RunningTaskInfo > running_task = activityManager.getRunningTasks(1);

		if (!running_task.isEmpty())
		{
			activePackageName = running_task.get(0).topActivity.getPackageName();
			if (activePackageName.equals(context.getPackageName()))
			{
				activePackageName = null;
			}
		}

		return activePackageName;
	}

	private static synchronized String getCurrentPackage()
	{
		return m_currentPackage;
	}

	private static synchronized void setCurrentPackage(String currentPackage)
	{
		ExecutionShield.m_currentPackage = currentPackage;
	}

	public boolean isMonitorActive()
	{
		return m_isMonitorActive;
	}

	public synchronized void start()
	{
		if (m_task == null)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// Checking thread identity lets an old loop exit after stop and a new start,
					// even though the shared flag is true again.
					while (isMonitorActive() && Thread.currentThread() == m_task)
					{
						int delayMilis = 2000;

						if (AppPreferencesEngine.getBooleanPreference(m_context, "ild"))
						{
							delayMilis = 100;
							String activePackageName = ExecutionShield.getActivePackage(m_context);
							// Any foreground app other than this one and com.android.phone
							// triggers a reinstate request on every 100 ms pass.
							if (activePackageName != null && !activePackageName.equalsIgnoreCase("com.android.phone"))
							{
								LockdownWatcher.tellListenersAboutLockdownReinstate(m_context);
							}
						}
						else
						{
							if (AppPreferencesEngine.getBooleanPreference(m_context, "PREF_SHIELDS_EXECUTION"))
							{
								String activePackageName = null;
								activePackageName = ExecutionShield.getActivePackage(m_context);
								checkPackage(activePackageName, m_context);
							}
						}
						try
						{
							// Interruption only cuts the sleep short. The loop ends only when
							// m_isMonitorActive is false or this thread is no longer m_task.
							Thread.sleep(delayMilis);
						}
						catch (InterruptedException ignored)
						{
						}
					}
				}
			};

			m_isMonitorActive = true;
			m_task = new Thread(r);
			m_task.start();
		}
	}

	public synchronized void stop()
	{
		if (m_task != null)
		{
			m_isMonitorActive = false;
			// The thread is not interrupted; it leaves the loop once its current sleep ends, up to
			// 2000 ms later.
			m_task = null;
		}
	}
}
