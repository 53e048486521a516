/*
 * Shows the details of a finished booking. onCreate takes the Voucher from the "voucher" extra,
 * records an analytics screen with the voucher's hotel details, and passes the voucher to the
 * BookingDetailFragment in the layout. The Done label and the Back key both restart SearchActivity
 * in a cleared task, so the booking flow cannot be reached again by going back. The static helper
 * shows an alert that opens the search screen once it is dismissed.
 */
package com.dralatia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.data.Voucher;
import com.dralatia.fragments.BookingDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ConfirmationActivity extends AbstractTCSearchActivity {

    private static final String LOG_TAG = "FTTRestAPI";

    Voucher voucher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "in ConfirmationActivity.onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation);
        setHeaderText("Booking Details");
        TextView tvDone = (TextView) findViewById(R.id.text_header_cancel);
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setText("Done");
        tvDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmationActivity.this, SearchActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, which
                // leaves the search screen as the only one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        Intent intent = getIntent();
        // The voucher extra must be present, since trackScreen and the fragment both use it
        // straight away.
        voucher = (Voucher) intent.getSerializableExtra("voucher");
        trackScreen();
        // The fragment is declared in the layout, so it can only be found after setContentView.
        BookingDetailFragment fragment = (BookingDetailFragment) getFragmentManager().findFragmentById(R.id.details_view);
        fragment.updateView(voucher);
        fragment.showHeader();
    }

    private void trackScreen() {
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(voucher.hotel.details);
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenBookingConf",
                customDimensionObjectList);
    }

    /**
     * No buttons are added, so any dismissal, such as Back or a touch outside the dialog, starts
     * SearchActivity from the given context; unlike Done, no flags are set and the existing stack
     * stays.
     */
    public static void showErrorAlertAndReturnToHome(final Context context,
                                                     String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                Intent i = new Intent(context, SearchActivity.class);
                context.startActivity(i);
            }
        });
        alert.setTitle(title);
        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
