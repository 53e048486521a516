package com.dralatia.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * Dialog content lives in plain fields set by the newInstance methods, not in the arguments
 * bundle. Only the optional "items" list is read from getArguments().
 */
public class BIAlertDialogFragment extends DialogFragment {

    String title;
    String positiveTitle;
    String negativeTitle;
    String message;
    DialogClickListener negClick;
    DialogClickListener posClick;

    // Static method to create an dialog with title, positive and negative button
    public static BIAlertDialogFragment newInstance(String title, String positiveTitle, String negativeTitle,
            DialogClickListener posClick, DialogClickListener negClick) {
        BIAlertDialogFragment b = new BIAlertDialogFragment();
        b.title = title;
        b.positiveTitle = positiveTitle;
        b.negativeTitle = negativeTitle;
        b.posClick = posClick;
        b.negClick = negClick;
        return b;
    }

    // Static method to create an dialog with title, message and positive button
    public static BIAlertDialogFragment newInstance(String title, String message, DialogClickListener posClick) {
        BIAlertDialogFragment alertDialog = new BIAlertDialogFragment();
        alertDialog.title = title;
        alertDialog.message = message;
        // Dialogs built from a message get a positive button labelled "OK" by default.
        alertDialog.positiveTitle = "OK";
        alertDialog.posClick = posClick;
        return alertDialog;
    }

    // Static method to create an dialog with title, message and positive button
    public static BIAlertDialogFragment newInstance(String title, String message) {
        // With no listener, the positive button only cancels the dialog.
        BIAlertDialogFragment alertDialog = new BIAlertDialogFragment();
        alertDialog.title = title;
        alertDialog.message = message;
        alertDialog.positiveTitle = "OK";
        return alertDialog;
    }

    /**
     * Implementers must provide both methods. Buttons call onDialogClick(), and the item list
     * calls onDialogClick(int) on posClick.
     */
    public interface DialogClickListener {

        void onDialogClick(); // Use this method when positive and negative click need to be handle

        void onDialogClick(int which); // Use this method when index of the item selected is needed
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt from saved state after the process ended, the dialog has lost its content and
        // listeners, so it is closed instead of shown blank. A retained one is not created again.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create an alert dialog builder using the specified title
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity()).setTitle(title);

        // Set the dialog message if it is not empty
        if (!TextUtils.isEmpty(message)) {
            d.setMessage(message);
        }

        // Set the positive button if the title or the message is not empty
        if (!TextUtils.isEmpty(positiveTitle) || !TextUtils.isEmpty(message)) {
            d.setPositiveButton(positiveTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The dialog is cancelled before the listener runs, the same as for
                            // the negative button.
                            dialog.cancel();
                            if (posClick != null) {
                                posClick.onDialogClick();
                            }
                        }
                    });
        }

        // Set the negative button if the title is not empty
        if (!TextUtils.isEmpty(negativeTitle)) {
            d.setNegativeButton(negativeTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            if (negClick != null) {
                                negClick.onDialogClick();
                            }
                        }
                    });
        }

        // Check if there is an item for the menu list
        if (getArguments() != null && getArguments().containsKey("items")) {
            // Set the alert dialog menu
            final String[] items = getArguments().getStringArray("items");
            d.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (posClick != null) {
                        posClick.onDialogClick(which);
                    }
                }
            });
        }

        // Back is handled only on key-up and only if the press was not cancelled, so it fires once
        // per press. Returning true consumes it, so the default back handling does not also cancel
        // the dialog.
        d.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    dialog.cancel();
                    // Back closes the hosting activity as well, while the buttons close only the
                    // dialog.
                    getActivity().finish();
                    handled = true;
                }
                return handled;
            }
        });

        return d.create();
    }

    /**
     * This only has an effect if a caller has called setRetainInstance(true), which this class
     * never does. Clearing the dismiss message keeps the view teardown from dismissing the
     * retained dialog.
     */
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
