/*
 * Wraps a ProgressDialog so that show, dismiss and cancel act only when its showing state calls
 * for it, and so that cancel and key listeners receive this wrapper instead of the platform
 * dialog. The setters pass straight through, and getSystemDialog() exposes the wrapped dialog for
 * callers that need the platform type.
 */
package net.quaritor.mobicontrol.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class SafeProgressDialog implements DialogInterface
{
	private ProgressDialog systemProgressDialog;

	private static final String TAG = "SafeProgressDialog";

	public SafeProgressDialog(Activity activity)
	{
		systemProgressDialog = new ProgressDialog(activity);
	}

	public void setMessage(String message)
	{
		systemProgressDialog.setMessage(message);
	}

	public void setTitle(String message)
	{
		systemProgressDialog.setTitle(message);
	}

	public void setProgressStyle(int style)
	{
		systemProgressDialog.setProgressStyle(style);
	}

	public void setCancelable(boolean cancelable)
	{
		systemProgressDialog.setCancelable(cancelable);
	}

	public void setIndeterminate(boolean indeterminate)
	{
		systemProgressDialog.setIndeterminate(indeterminate);
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		systemProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void setOnCancelListener(final DialogInterface.OnCancelListener listener)
	{
		// Re-targets the callback so the listener's dialog argument is this wrapper.
		systemProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dg)
			{
				listener.onCancel(SafeProgressDialog.this);
			}
		});
	}

	public void setOnKeyListener(final DialogInterface.OnKeyListener listener)
	{
		systemProgressDialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// The listener's return value is passed back, so returning true still consumes the
				// key.
				return listener.onKey(SafeProgressDialog.this, keyCode, event);
			}
		});
	}

	public void show()
	{
		if (!systemProgressDialog.isShowing())
		{
			systemProgressDialog.show();
		}
	}

	@Override
	public void dismiss()
	{
		// Nothing happens when the dialog is not visible, and an IllegalArgumentException from
		// dismiss is logged and dropped.
		if (systemProgressDialog.isShowing())
		{
			try
			{
				systemProgressDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "Exception:" + e.getMessage());
			}
		}
	}

	@Override
	public void cancel()
	{
		// Like dismiss(), except that the exception is dropped without logging; cancel also runs
		// the cancel listener.
		if (systemProgressDialog.isShowing())
		{
			try
			{
				systemProgressDialog.cancel();
			}
			catch (IllegalArgumentException e)
			{
				// do nothing
			}
		}
	}

	public Dialog getSystemDialog()
	{
		return systemProgressDialog;
	}
}
