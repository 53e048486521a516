package com.dralatia.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralatia.BIApplication;
import com.dralatia.fragments.ErrorDialogFragment;

/**
 * Shows error dialogs and reports them to analytics.
 */
public class ErrorDialog {

	public interface AfterError
	{
		public void afterError();
	}

	/**
	 * After one second, shows a dialog tagged "dialog" unless one with that tag already exists, so
	 * repeated errors do not stack.
	 */
	public static void showErrorAlert(final Activity activity, final String message, final AfterError after)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run() {
				ErrorDialogFragment newFragment = (ErrorDialogFragment) activity.getFragmentManager().findFragmentByTag( "dialog" );
				if(newFragment==null)
				{
					newFragment = ErrorDialogFragment.newInstance( "Bookit.com", message, after);
					newFragment.setRetainInstance( true );
					try {
					// Any exception is swallowed so that a gone activity cannot crash the delayed
					// callback.
					newFragment.show( activity.getFragmentManager(), "dialog" );}
					catch(Exception e) {/* This is being shown on a 1 second timer so the activity may not exist at this point */}
				}
			}
		}, 1000 // posted to the main looper so the dialog is always shown on the UI thread
		); // 1 second
		// report errors to analytics
		BIApplication.getInstance().trackEvent( "BookItAnalyticsEventCategoryError",
				"BookItAnalyticsEventActionAlertDialog", message, null);
	}

	public static void showErrorAlert(final Activity activity, final String message)
	{
		showErrorAlert(activity,  message, null);
	}

	public static void GACrashRecord(final Activity activity, final Exception e)
	{
		// Only the message is sent; the stack trace is not.
		BIApplication.getInstance().sendException(e.getMessage());
	}

}
