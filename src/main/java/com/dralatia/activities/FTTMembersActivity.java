/*
 * Account menu for a signed-in member. onResume checks the login state each time the screen comes
 * forward, on first display and on return from profile or history, and swaps itself for
 * LoginActivity when no one is signed in. The menu handlers open profile editing or booking
 * history on top of this screen, and sign-out logs an event, clears the member settings and moves
 * to login.
 */
package com.dralatia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dralatia.BIApplication;
import com.dralatia.utilities.BIUtility;

public class FTTMembersActivity extends AbstractTCSearchActivity {

    private static final String LOG_TAG = "FTTRestAPI";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "In FTTMembersActivity");

        setContentView(R.layout.ftt_member_options);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.custom_title);

        findViewById(R.id.header_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.header_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The 0 means no enter animation for the screen below, and this one slides down as
                // it closes.
                finish();
                overridePendingTransition(0, R.anim.slide_out_down);
            }
        });


        // track screen
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenAccountMenu");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if user is not logged in. redirect to login screen
        if (BIUtility.isUserLoggedIn() == false) {
            startActivity(new Intent(FTTMembersActivity.this, LoginActivity.class));
            finish();
        }
    }

    public void onClickMyProfile(View v) {
        startActivity(new Intent(FTTMembersActivity.this, UpdateProfileActivity.class));
    }

    public void onClickBookingHistory(View v) {
        startActivity(new Intent(FTTMembersActivity.this, FTTBookingHistoryActivity.class));
    }

    public void onClickSignOut(View v) {

        // track event
        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow",
                "BookItAnalyticsEventActionSignOut", "Sign Out", null);

        // Member settings are cleared before the login screen opens, and finishing this menu stops
        // Back from returning to it.
        BIUtility.clearMemberSettings();
        startActivity(new Intent(FTTMembersActivity.this, LoginActivity.class));
        finish();
    }
}
