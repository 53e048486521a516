package com.dralatia.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.dralatia.data.ErrorMessage;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.utilities.ErrorDialog;

/**
 * Base of the app's screens: a loading dialog, the header title and the default error handling.
 * It leaves the window alone in onCreate, so a subclass can still set its theme before
 * setContentView.
 */
public abstract class AbstractTCSearchActivity extends Activity {

    /**
     * Set by createLoadingDialog. Subclasses show and dismiss it themselves.
     */
    protected ProgressDialog loadingDialog;

    /**
     * Builds a new, not yet shown, spinner dialog that cannot be cancelled. The caller shows it.
     */
    protected void createLoadingDialog(String message) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
    }

    /**
     * The header is looked up on every call, because screens call this after setContentView and
     * again when their content changes. A layout without a header shows the text as the window
     * title.
     */
    public void setHeaderText(String text) {
        TextView header = (TextView) findViewById(R.id.text_header);
        if (header != null) {
            header.setText(text);
        } else {
            setTitle(text);
        }
    }

    /**
     * Default error handling: the loading dialog goes away, the message is shown, and once the
     * dialog is closed a fatal error code leads back to the home screen.
     */
    public void onError(final ErrorMessage errorMessage) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        final Activity activity = this;
        ErrorDialog.showErrorAlert(this, errorMessage.message, new ErrorDialog.AfterError() {
            @Override
            public void afterError() {
                ErrorHelper.processFatalErrors(activity, errorMessage.code);
            }
        });
    }
}
