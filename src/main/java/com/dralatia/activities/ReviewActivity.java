/*
 * Shows the reviews of one hotel, with a spinner that re-sorts them. onCreate starts a background
 * GetReviewTask for "<hotelId>/reviews" behind a loading dialog, and the task calls back into
 * processResponse, which fills the shared static list and builds the screen through setupUI. After
 * a recreation the static list already holds the reviews, so setupUI runs at once with no new
 * request. The room button and the back key both send an analytics event and close the screen, the
 * room button also returning a result.
 */
package com.dralatia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.adapter.ReviewAdapter;
import com.dralatia.data.Review;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.Sort;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class ReviewActivity extends AbstractTCSearchActivity implements FTTRestAPI.GetReviewCallback{
    FTTRestAPI.GetReviewTask reviewTask;
    /**
     * Static, so it outlives this activity and is reused when the activity is recreated from saved
     * state.
     */
    static ArrayList<Review> reviewList = new ArrayList<Review>();
    private final static int NEWEST_RATING = 1;
    private final static int HIGHEST_RATING = 2;
    private final static int LOWEST_RATING = 3;
    private ReviewAdapter reviewAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter keeps this list object, so later changes must be made to the same list for
        // the view to show them.
        reviewAdapter = new ReviewAdapter(this,R.layout.review_item, R.id.review_date, reviewList);
        // A fresh start fetches the reviews, while a restored one reuses the reviews already held
        // in the static list.
        if (savedInstanceState == null) {
            createLoadingDialog("Loading ...");
            loadingDialog.show();
            // The change-hotel screens name the hotel being browsed, which is not the stored hotelId.
            String hotelId = getIntent().hasExtra("hotelId") ? getIntent().getStringExtra("hotelId")
                    : GlobelPrefGetterSetter.getHotelId(this);
            StringBuilder sb = new StringBuilder();
            sb.append(hotelId);
            sb.append("/");
            sb.append("reviews");
            reviewTask = new FTTRestAPI.GetReviewTask(ReviewActivity.this);
            // For a hotelId of "42" the path is "42/reviews", and the second argument names the
            // timing entry for this request.
            reviewTask.execute(sb.toString(), "BookItAnalyticsTimingNameReviewsResults");
        }
        else {
            // No request is sent here, so the dialog is never created on this path.
            setupUI();
        }      
    }

    
    @Override
    public void processResponse(ArrayList<Review> result) {
        // The dialog was shown in onCreate before the task started, so it is dismissed before
        // anything else.
        loadingDialog.dismiss();
        // Clearing and refilling in place keeps the list object the adapter was built with.
        reviewList.clear();
        reviewList.addAll(result);
        setupUI();
    }    
    
    private void setupUI() {
        // Each call inflates the layout again, so the spinner and list are wired anew every time.
        setContentView(R.layout.review_acitvity);
        // The "title" extra is optional, and without it the default header text is kept.
        String hotelName = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(hotelName)) {
            setHeaderText("Reviews - " + hotelName);
        }
        
        Spinner filterSpinner = (Spinner) findViewById(R.id.sort_filter);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sort_review));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        filterSpinner.setAdapter(adapter);
        // Passing false makes the initial selection without animation.
        filterSpinner.setSelection(0, false);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the title entry, not a sort option.
                if (position != 0) {
                    switch (position) {
                    case NEWEST_RATING:
                        // GA START
                        BIApplication.getInstance().getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder().setCategory("Property Page Sort")
                                        .setAction("Sort by Newest")
                                        .setLabel("Back to Property Page").setValue(0).build());
                        // GA FINISH
                        reviewList = Sort.ReviewByNewest(reviewList);
                        break;
                    case HIGHEST_RATING:
                        // GA START
                        BIApplication.getInstance().getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder().setCategory("Property Page Sort")
                                        .setAction("Sort by Lowest Rating")
                                        .setLabel("Back to Property Page").setValue(0).build());
                        // GA FINISH
                        reviewList = Sort.ReviewByHighestRating(reviewList);
                        break;
                    case LOWEST_RATING:
                        // GA START
                        BIApplication.getInstance().getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder().setCategory("Property Page Sort")
                                        .setAction("Sort by Highest Rating")
                                        .setLabel("Back to Property Page").setValue(0).build());
                        // GA FINISH
                        reviewList = Sort.ReviewByLowestRating(reviewList);
                        break;
                    default:
                        break;
                    }
                    // Asks the list to redraw from its adapter after a sort.
                    reviewAdapter.notifyDataSetChanged();
                    // Analytics BEGIN
                    BIApplication.getInstance()
                            .trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                                    "BookItAnalyticsEventActionSortReviews",
                                    (String) parent.getItemAtPosition(position), null);
                    // Analytics END
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(reviewAdapter);
    }
    
    public void onClickRoom(View view) {
        // GA START
        BIApplication.getInstance()
                .getGoogleAnalyticsTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Property Page").setAction("View Rooms")
                        .setLabel("View Rooms").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(this))).build());
        // GA FINISH
        Intent backdata = new Intent();
        // With result code 1 and showRoom set to true, the calling screen learns that the rooms
        // were requested.
        backdata.putExtra("showRoom",true);
        setResult(1,backdata);        
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // GA START
        BIApplication.getInstance()
                .getGoogleAnalyticsTracker()
                .send(new HitBuilders.EventBuilder().setCategory("Property Page")
                        .setAction("Back to Property Page").setLabel("Back to Property Page")
                        .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(this))).build());
        // GA FINISH
        finish();
    }
}
