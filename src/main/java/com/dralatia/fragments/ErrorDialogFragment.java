package com.dralatia.fragments;

import android.content.DialogInterface;

import com.dralatia.utilities.ErrorDialog;

/**
 * The error alert that ErrorDialog shows: a title, the message and an OK button, built by
 * BIAlertDialogFragment. The AfterError callback runs once the dialog is closed.
 */
public class ErrorDialogFragment extends BIAlertDialogFragment {

    ErrorDialog.AfterError after;

    public static ErrorDialogFragment newInstance(String title, String message, ErrorDialog.AfterError after) {
        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        errorDialog.title = title;
        errorDialog.message = message;
        errorDialog.positiveTitle = "OK";
        errorDialog.after = after;
        return errorDialog;
    }

    /**
     * OK, Back and a touch outside all cancel the dialog, so the callback runs once whichever way
     * it is closed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (after != null) {
            after.afterError();
        }
    }
}
