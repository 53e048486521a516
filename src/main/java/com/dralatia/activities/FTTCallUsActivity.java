/*
 * Shows the toll-free number taken from resources and lets phones open the dialer with it. The
 * custom action bar's cancel view and the Back key both close the screen with a slide-down exit.
 * onClickCallNow logs an analytics event, then starts ACTION_DIAL, which fills in the number
 * without placing the call.
 */
package com.dralatia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dralatia.BIApplication;

public class FTTCallUsActivity extends AbstractTCSearchActivity {

    private static final String LOG_TAG = "FTTRestAPI";
    
    private String toll_free_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "In FTTCallUsActivity");

        setContentView(R.layout.ftt_call_us);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.custom_title);

        TextView tv_toll_free_number = (TextView) findViewById(R.id.toll_free_number);
        // Kept in a field so onClickCallNow can build the tel: URI from the same number that is
        // shown.
        toll_free_number = getResources().getString(R.string.toll_free_number);

        tv_toll_free_number.setText(toll_free_number);

        findViewById(R.id.header_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.header_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                // The 0 means no enter animation for the screen below, and the closing screen
                // slides down.
                overridePendingTransition(0, R.anim.slide_out_down);
            }
        });


        // track screen
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenPhone");

        View callBtn = (View) findViewById(R.id.button);
        // The call button is hidden on tablets and shown everywhere else.
        callBtn.setVisibility(getResources().getBoolean(R.bool.isTablet) ? View.GONE : View.VISIBLE);
    }

    /**
     * Has the public (View) signature Android uses for onClick handlers named in layout XML.
     */
    public void onClickCallNow(View v) {
        // Track Event
        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow",
                "BookItAnalyticsEventActionPhone", "Call Now", null);

        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + toll_free_number));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }
}
