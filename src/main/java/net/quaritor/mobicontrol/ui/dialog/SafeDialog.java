/*
 * Wraps an AlertDialog so that callers get the wrapper, not the platform dialog, in cancel and
 * click callbacks, and so that show, dismiss and cancel act only when the dialog's showing state
 * calls for it. The nested Builder writes title, message, view, icon and cancelable straight onto
 * an AlertDialog.Builder. It holds buttons and the cancel and dismiss listeners back until
 * create(), which builds the AlertDialog and then applies them through the wrapper so each
 * callback is re-targeted. createSystemDialog() instead returns the bare AlertDialog, whose button
 * callbacks receive a small separate DialogInterface.
 */
package net.quaritor.mobicontrol.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SafeDialog implements android.content.DialogInterface
{

	/**
	 * Same values as DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), so they can be
	 * passed straight to AlertDialog.setButton.
	 */
	public static final int BUTTON_POSITIVE = -1;
	public static final int BUTTON_NEGATIVE = -2;

	private final AlertDialog alertDialog;

	private static final String TAG = "SafeDialog";

	/**
	 * Instances normally come from Builder.create(), which builds the AlertDialog first and then
	 * wires buttons and listeners through this wrapper.
	 */
	protected SafeDialog(AlertDialog alertDialog)
	{
		this.alertDialog = alertDialog;
	}

	public void setOnCancelListener(final DialogInterface.OnCancelListener listener)
	{
		// The platform hands back the AlertDialog, but the listener is given this wrapper, so any
		// cancel() or dismiss() it calls goes through the showing checks below.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dg)
			{
				listener.onCancel(SafeDialog.this);
			}
		});
	}

	public void setOnDismissListener(@NotNull final DialogInterface.OnDismissListener onDismissListener)
	{
		alertDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(final DialogInterface dialog)
			{
				onDismissListener.onDismiss(dialog);
			}
		});

	}

	public void setButton(int which, String text, final DialogInterface.OnClickListener listener)
	{
		// Same re-targeting as for cancel: the click listener sees this SafeDialog and the
		// platform's which value, e.g. -1 for the positive button.
		alertDialog.setButton(which, text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dg, final int which)
			{
				listener.onClick(SafeDialog.this, which);
			}
		});
	}

	public void show()
	{
		// Repeated calls while the dialog is already visible do nothing.
		if (!alertDialog.isShowing())
		{
			alertDialog.show();
		}
	}

	public boolean isShowing()
	{
		return alertDialog.isShowing();
	}

	@Override
	public void dismiss()
	{
		// Only a visible dialog is dismissed, and an IllegalArgumentException from the platform is
		// logged and swallowed, so callers never see it.
		if (alertDialog.isShowing())
		{
			try
			{
				alertDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "exception:" + e.getMessage());
			}
		}
	}

	@Override
	public void cancel()
	{
		// Same guard as dismiss(), but cancel() also runs any cancel listener set on the dialog.
		if (alertDialog.isShowing())
		{

			try
			{
				alertDialog.cancel();
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Settings made here go to alertBuilder immediately, while buttons and listeners wait for
	 * create().
	 */
	public static class Builder
	{

		private final AlertDialog.Builder alertBuilder;
		/**
		 * Kept in insertion order, and create() applies them in that order, so a later entry for
		 * the same which replaces an earlier one.
		 */
		private final List<Button> buttons;
		private final Context context;

		/**
		 * Stored rather than passed to alertBuilder so create() can install it through the
		 * wrapper; null means none is set.
		 */
		private OnCancelListener onCancelListener;
		private OnDismissListener onDismissListener;

		public Builder(@NotNull ContextThemeWrapper context)
		{
			this.context = context;
			alertBuilder = new AlertDialog.Builder(context);
			buttons = new ArrayList<Button>();
		}

		public Builder setTitle(String title)
		{
			alertBuilder.setTitle(title);
			return this;
		}

		public Builder setTitle(int titleId)
		{
			// Resource ids are turned into strings with the builder's context before reaching
			// alertBuilder.
			alertBuilder.setTitle(context.getString(titleId));
			return this;
		}

		public Builder setMessage(String message)
		{
			alertBuilder.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId)
		{
			alertBuilder.setMessage(context.getString(messageId));
			return this;
		}

		public Builder setView(View v)
		{
			alertBuilder.setView(v);
			return this;
		}

		public Builder setIcon(Drawable drawable)
		{
			alertBuilder.setIcon(drawable);
			return this;
		}

		public Builder setIcon(int iconId)
		{
			return setIcon(context.getResources().getDrawable(iconId));
		}

		public Builder setCancelable(boolean cancelable)
		{
			alertBuilder.setCancelable(cancelable);
			return this;
		}

		public void setOnCancelListener(DialogInterface.OnCancelListener listener)
		{
			this.onCancelListener = listener;
		}

		/**
		 * Example: setPositiveButton(id, l) queues a Button with which -1 and the resolved string,
		 * and nothing reaches a dialog until create().
		 */
		public void setPositiveButton(int titleId, DialogInterface.OnClickListener listener)
		{
			setButton(SafeDialog.BUTTON_POSITIVE, context.getString(titleId), listener);
		}

		public void setNegativeButton(int titleId, DialogInterface.OnClickListener listener)
		{
			setButton(SafeDialog.BUTTON_NEGATIVE, context.getString(titleId), listener);
		}

		public void setButton(int which, String title, DialogInterface.OnClickListener listener)
		{
			buttons.add(new Button(which, title, listener));
		}

		public SafeDialog create()
		{
			// The AlertDialog already exists when the buttons are added, which is why they go
			// through the dialog's setButton rather than the builder.
			SafeDialog dialog = new SafeDialog(alertBuilder.create());

			for (Button button : buttons)
			{
				dialog.setButton(button.which, button.text, button.listener);
			}

			if (onCancelListener != null)
			{
				dialog.setOnCancelListener(onCancelListener);
			}

			if (onDismissListener != null)
			{
				dialog.setOnDismissListener(onDismissListener);
			}

			return dialog;
		}

		public Dialog createSystemDialog()
		{
			// Only the queued buttons are applied here. Each callback receives a DialogInterface
			// whose cancel and dismiss act only while alertDialog is showing.
			final AlertDialog alertDialog = alertBuilder.create();
			for (final Button b : buttons)
			{
				alertDialog.setButton(b.which, b.text, new OnClickListener()
				{

					@Override
					public void onClick(DialogInterface clickedDialog, int which)
					{
						b.listener.onClick(new DialogInterface()
						{

							@Override
							public void cancel()
							{
								if (alertDialog.isShowing())
								{
									alertDialog.cancel();
								}
							}

							@Override
							public void dismiss()
							{
								if (alertDialog.isShowing())
								{
									alertDialog.dismiss();
								}
							}

						}, which);

					}
				});
			}
			return alertDialog;
		}

		public void show()
		{
			// Each call builds and shows a new dialog from the same settings.
			this.create().show();
		}

		public void setOnDismissListener(DialogInterface.OnDismissListener listener)
		{
			this.onDismissListener = listener;
		}

		private class Button
		{
			private final int which;
			private final String text;
			private final DialogInterface.OnClickListener listener;

			private Button(int which, String text, DialogInterface.OnClickListener listener)
			{
				this.which = which;
				this.text = text;
				this.listener = listener;
			}
		}
	}
}
