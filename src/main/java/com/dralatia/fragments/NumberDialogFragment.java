/*
 * Shows a NumberPicker inside an AlertDialog and returns the chosen index through
 * NumberDialogInterface.selectItem. TYPE picks the content: 0 is a driver age picker, 1 is a child
 * age picker. TYPE and the callback are plain fields set by newInstance. The starting values come
 * from getArguments, so the caller must set those arguments before the dialog is built.
 */
package com.dralatia.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dralatia.R;

public class NumberDialogFragment extends DialogFragment {
    NumberDialogInterface mCallback;
    /**
     * Picks the switch case in getDialogBuilder; a value other than 0 or 1 gives a dialog with no
     * title, message or button.
     */
    private int TYPE;

    public static NumberDialogFragment newInstance(int TYPE, NumberDialogInterface mCallback) {
        NumberDialogFragment f = new NumberDialogFragment();
        f.mCallback = mCallback;
        f.TYPE = TYPE;
        return f;
    }

    /**
     * Leaves TYPE at its default of 0, which selects the driver age picker.
     */
    public static NumberDialogFragment newInstance(NumberDialogInterface mCallback) {
        NumberDialogFragment f = new NumberDialogFragment();
        f.mCallback = mCallback;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getDialogBuilder().create();
    }

    private AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.view_numberpicker_dialog, null);
        builder.setView(dialogView);
        final NumberPicker np = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are changed by scrolling rather than typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        switch (TYPE) {
            case 0:
                builder.setTitle("Select Driver's Age");
                // driverAge is an index into car_driver_ages, and the fixed range 0 to 3 assumes
                // four labels.
                int driverAge = getArguments().getInt("driverAge");
                String[] driverAges = getResources().getStringArray(R.array.car_driver_ages);
                np.setMinValue(0);
                np.setMaxValue(3);
                np.setDisplayedValues(driverAges);
                np.setValue(driverAge);
                np.setWrapSelectorWheel(false);
                builder.setPositiveButton(getActivity().getString(R.string.select_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mCallback != null) {
                            Log.e("PickerDebug", "" + np.getValue());
                            // The callback receives the selected index, not the label text.
                            mCallback.selectItem(np.getValue());
                        }
                    }
                });

                break;
            case 1:
                // childNumber only fills the message text. The labels come from the display
                // argument, so the valid range is 0 to length minus 1, e.g. 18 labels give 0 to
                // 17.
                int childNumber = getArguments().getInt("childNumber");
                builder.setMessage(getActivity().getString(R.string.child_age_label_format, childNumber));
                String[] ageDisplayList = getArguments().getStringArray("display");
                int childAgeIndex = getArguments().getInt("childAgeIndex");
                np.setDisplayedValues(ageDisplayList);
                np.setMaxValue(ageDisplayList.length - 1);
                // childAgeIndex must lie within that range.
                np.setValue(childAgeIndex);
                np.setWrapSelectorWheel(false);
                builder.setPositiveButton(getActivity().getString(R.string.select_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels instead of dismissing, then reports the selected index just like
                        // the driver case.
                        dialog.cancel();
                        if (mCallback != null)
                            mCallback.selectItem(np.getValue());
                    }
                });
                break;
        }
        return builder;
    }

    public interface NumberDialogInterface {
        public void selectItem(int value);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down during recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

}
