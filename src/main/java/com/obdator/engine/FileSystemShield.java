package com.obdator.engine;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the Download folder of each /mnt entry and scans files 2 s after their last write.
 */
class FileSystemShield
{
	private Context m_context;
	/**
	 * Static, so start or stop on any instance replaces the observers of all instances.
	 */
	private static ArrayList<WrFileObserver> m_observers = null;

	private static Hashtable<String,Timer> m_timers = new Hashtable<String,Timer>();

	public FileSystemShield(Context context)
	{
		m_context = context;
	}

	private void scanFromFileSystemShield(String filePathToScan)
	{
		String scanFileHashMD5 = HashUtils.hashFile2MD5(filePathToScan);
		int foundIndex = MalwareIgnoreList.indexOfFileByNameOrHash(m_context, filePathToScan, scanFileHashMD5);

		// A file is skipped when its path or MD5 is already in the ignore list.
		if (foundIndex >= 0)
		{
			Logging.d("Skipping file because it is already in ignored file list: " + filePathToScan);
		}
		else
		{
			Logging.d("Scanning file from FileSystem Shield: " +filePathToScan);
				
			// Scanning runs on a new thread so the timer thread is freed at once.
			new Thread(new ScanFileRunnable(m_context, filePathToScan)).start();
		}
	}

	private boolean startFileObservers()
	{
		boolean startedObservers = false;
			
		if (m_observers == null)
		{
			startedObservers = true;
			m_observers = new ArrayList<>();
			File mntFolder = new File("/mnt/");
			if(mntFolder.isDirectory())
			{
				String [] mntFolderList = mntFolder.list();
				for (int i = 0; i < mntFolderList.length; i++)
				{
					final String dirPath = "/mnt/"+mntFolderList[i]+"/Download/";
					File dir = new File(dirPath);
					if (dir.exists())
					{
						WrFileObserver observer = new WrFileObserver(dir.getAbsolutePath())
						{
							public void onEvent(int event, String fileName)
							{
								if (fileName != null)
								{
									String baseFolder = getFilePath();
									String filePath = baseFolder + "/" + fileName;

									// A fresh write cancels the pending scan, so a file still
									// being written waits for its next close.
									if ((event & FileObserver.MODIFY) != 0)
									{
										synchronized(m_timers)
										{
											if (m_timers.containsKey(filePath))
											{
												m_timers.get(filePath).cancel();
												m_timers.remove(filePath);
											}
										}
									}
									
									if ((event & FileObserver.CLOSE_WRITE) != 0 || (event & FileObserver.MOVED_TO) != 0)
									{
										// Files already recorded as malware are not scanned again.
										if (MalwareFoundFileList.getByFilePath(m_context.getApplicationContext(), filePath) == null)
										{
											Timer timer = new Timer();
											synchronized (m_timers)
											{
												m_timers.put(filePath, timer);
											}
											TimerTask task = new TimerTask()
											{
												@Override
												public void run()
												{
													synchronized(m_timers)
													{
														// Removed before scanning so a later event can
														// schedule a new timer for this path.
														m_timers.remove(filePath);
													}
													scanFromFileSystemShield(filePath);
												}
											};
											// Fires once after 2000 ms unless a MODIFY for the
											// path cancels it first.
											timer.schedule(task, 2000);
										}
									}
								}
							}
						};
						observer.startWatching();
						m_observers.add(observer);
						Logging.v("Starting FileSystem file observer, watching: " + dir.getAbsolutePath());
					}
				}
			}
		}
		return startedObservers;
	}

	private void stopFileObservers()
	{
		if (m_observers != null)
		{
			Logging.d("Freeing FileSystem file observer");
			for (int i = 0; i < m_observers.size(); i++)
			{
				WrFileObserver observer = m_observers.get(i);
				observer.stopWatching();
				m_observers.set(i,null);
			}
			m_observers = null;
		}
	}

	public synchronized boolean start()
	{
		boolean started = false;
		// Always stops first, so a second call rebuilds the observers and returns true.
		stopFileObservers();
			
		started = startFileObservers();

		return started;
	}

	public synchronized void stop()
	{
		stopFileObservers();
	}
}
