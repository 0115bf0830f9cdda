/*
 * Base activity for screens that push their task to the back as soon as they are created, then
 * open another activity in a new task and finish themselves.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RecentClearBase extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Passing true moves the whole task behind others even if this activity is not its root,
		// and this happens before the normal creation runs.
		moveTaskToBack(true);
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * Launches the given activity in a new task, then finishes this one.
	 */
	protected void startNext(Class<?> className) {
			if (className!=null) {
				try {
					Intent intent = new Intent(this,className);
					intent.setAction(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent,123);
					Log.d("soti", className + " starting");
				} catch (ActivityNotFoundException e){
					Log.e("soti", "unable to launch activity:"+e.getLocalizedMessage() + " not found");
				}
			}
			// finish runs even when className is null or the target cannot be found, so this
			// activity never remains after startNext.
			finish();
		
	}
}
