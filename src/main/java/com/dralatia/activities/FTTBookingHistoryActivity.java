/*
 * Lists past bookings and shows the details of the one the user picks, on one pane or two.
 * R.bool.has_two_panes decides the layout: with two panes the details fragment in details_view is
 * updated in place, and with one pane the list fills fragment_container and each detail replaces
 * it on the back stack. BookingListFragment calls onDisplayBookingDetails with an id, which starts
 * a ReservationsTask whose result arrives in processReservationResponse. onPause and onResume
 * detach and reattach that task while it runs.
 */
package com.dralatia.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.data.Voucher;
import com.dralatia.fragments.BookingDetailFragment;
import com.dralatia.fragments.BookingListFragment;
import com.dralatia.modal.FTTRestAPI;

import java.util.ArrayList;
import java.util.List;

public class FTTBookingHistoryActivity extends AbstractTCSearchActivity implements FTTRestAPI.ReservationsCallback, BookingListFragment.BookingListCallback {

    FTTRestAPI.ReservationsTask task;

    boolean isMultipanel;
    int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_layout);
        setHeaderText("Booking History");
        isMultipanel = getResources().getBoolean(R.bool.has_two_panes);
        // Details go into the side pane with two panes, or into the shared container with one.
        containerId = isMultipanel ? R.id.details_view : R.id.fragment_container;

        TextView tvDone = (TextView) findViewById(R.id.text_header_cancel);
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setText("Done");

        if (!isMultipanel) {

            // With one pane the list is put into the container here, and the details later replace
            // it.
            getFragmentManager().beginTransaction().replace(containerId, BookingListFragment.newInstance(), null).commit();
            tvDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("BookingHistory", getFragmentManager().getBackStackEntryCount() + "");
                    // With one pane, Done first steps back from a detail to the list, and closes
                    // the screen only when the back stack is empty.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        finish();
                    }

                }
            });
        } else {
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void processReservationResponse(Voucher voucher, int statusCode) {
        trackScreen(voucher);
        if (isMultipanel) {
            // With two panes the existing details fragment is refreshed instead of a new one being
            // added.
            BookingDetailFragment fragment = (BookingDetailFragment) getFragmentManager().findFragmentById(R.id.details_view);
            fragment.updateView(voucher);
        } else {
            // Added to the back stack so that Done returns from the detail to the list.
            getFragmentManager().beginTransaction()
                    .replace(containerId, BookingDetailFragment.newInstance(voucher), null).addToBackStack(null).commit();

        }
    }

    @Override
    public void onDisplayBookingDetails(String id) {
        // An earlier lookup that is still running is detached before a new task starts for the
        // chosen id, so only the latest request stays attached to this activity.
        if (task != null && task.isRunning) {
            task.detach();
        }
        task = new FTTRestAPI.ReservationsTask(this);
        task.execute(id);
    }

    /**
     * Records the reservation-detail screen with the voucher's hotel details.
     */
    private void trackScreen(Voucher voucher) {
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(voucher.hotel.details);
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationDetail",
                customDimensionObjectList);
    }

    protected void onPause() {
        super.onPause();

        if (task != null) {
            if (task.isRunning) {
                task.detach();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (task != null) {
            if (task.isRunning) {
                task.attach(this);
            }
        }
    }
}
