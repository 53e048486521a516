/*
 * Displays one block of terms text passed in the "terms" intent extra, inside a TermsFragment
 * declared in the layout, with the header set from the "title" extra. The Done button and the
 * fragment's own callback both close the screen. The title also decides which analytics screen
 * name is recorded.
 */
package com.dralatia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.fragments.TermsFragment;

public class TermsActivity extends AbstractTCSearchActivity implements TermsFragment.DoneShowingTermsCallback {
    String title;
    TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        title = getIntent().getStringExtra("title");
        setHeaderText(title);
        
        // Reuses the header's cancel view as a visible Done button.
        tvDone = (TextView)findViewById(R.id.text_header_cancel);
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setText("Done");
        tvDone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        if (getIntent().getExtras().containsKey("terms")) {
            // The fragment comes from the layout, so it exists only after setContentView has run.
            TermsFragment fragment = (TermsFragment) getFragmentManager().findFragmentById(R.id.terms);
            fragment.setTermsToDisplay(getIntent().getStringExtra("terms"));
        }
        else {
            // finish() does not end onCreate, so trackScreen below still runs.
            finish();
        }
        
        trackScreen();
    }

    @Override
    public void doneShowingTerms() {
        finish();
    }
    
    private void trackScreen(){
        // Titles other than these four record no screen.
        if(title.equals("Car Terms")){
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationCarTerms");
        }
        else if(title.equals("Hotel Terms")){
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationHotelTerms");
        }
        else if(title.equals("Flight Terms")){
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationFlightTerms");
        }
        else if(title.equals("BookIt Terms")){
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationBookItTerms");
        }
    }

}
