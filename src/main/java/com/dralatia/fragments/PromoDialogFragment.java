/*
 * Shows a dialog with one text field for a coupon code, and on Apply passes the typed text to a
 * PromoClickListener. The listener is the one set by newInstance or, if none was set, the target
 * fragment and then the host activity when they implement the interface. The soft keyboard is
 * asked to open with the dialog.
 */
package com.dralatia.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dralatia.R;

public class PromoDialogFragment extends DialogFragment {
    EditText promoCode;
    PromoClickListener callback;

    /**
     * Handles both dialog buttons; AlertDialog closes itself after either one.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            switch(id){
                case DialogInterface.BUTTON_POSITIVE:
                    // Looks up a listener in order: the field, the target fragment, then the host
                    // activity; if none implements it, Apply passes the code nowhere.
                    if (callback == null && getTargetFragment() instanceof PromoClickListener) {
                        callback = (PromoClickListener) getTargetFragment();
                    }
                    if (callback == null && getActivity() instanceof PromoClickListener) {
                        callback = (PromoClickListener) getActivity();
                    }
                    if (callback != null) {
                        callback.onApplyPromoClick(promoCode.getText().toString());
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.cancel();
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
            }
        }
    };

    public interface PromoClickListener{
        public void onApplyPromoClick(String cpnCode);
    }

    /**
     * Builds the dialog with its listener, which is held only in a field. Dialogs made without
     * this method use the target fragment or host activity if it implements the listener.
     */
    static PromoDialogFragment newInstance(PromoClickListener callback){
        PromoDialogFragment fragment = new PromoDialogFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // show the soft keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        super.onCreateDialog(savedInstanceState);
        LayoutInflater i = LayoutInflater.from(getActivity());
        // Inflated without a parent because setView below places it inside the alert dialog.
        View v = i.inflate(R.layout.enter_coupon_code, null);
        // Kept in a field so the button listener can read the code when Apply is pressed.
        promoCode = (EditText) v.findViewById(R.id.cpn_code);
        promoCode.requestFocus();

        return new AlertDialog.Builder(getActivity())
            .setPositiveButton("Apply", onClickListener)
            .setNegativeButton("Cancel", onClickListener)
            .setView(v)
            .create();
    }
}
