/*
 * Bottom navigation bar view that inflates a row of tab buttons, highlights the tab for the
 * activity hosting it, and starts the matching activity when a tab is tapped. Each constructor
 * stores the context before calling setupUi, which records the host's runtime class name; the
 * click listener compares against that name to ignore taps on the current tab. The home tab
 * appears only when an Optimizely flag is on and the two-pane boolean resource is true. A nested
 * AsyncTask fetches the member-alert endpoint with session and basic-auth headers, logs in again
 * and retries once on an expired session, then parses the body on the UI thread.
 */
package com.dralatia.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.activities.FTTCallUsActivity;
import com.dralatia.activities.HomeActivity;
import com.dralatia.activities.LoginActivity;
import com.dralatia.activities.MoreActivity;
import com.dralatia.activities.SearchActivity;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.optimizely.Optimizely;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FTTiOSBar extends RelativeLayout {

	/**
	 * Fully qualified activity names matched exactly against the host context's class name; a host
	 * matching none gets no highlighted tab, and every tab stays tappable.
	 */
	final String BOOKING_ACTIVITY = "com.dralatia.activities.BookingActivity";
	final String SEARCH_RESULT_ACTIVITY = "com.dralatia.activities.HotelSearchResultActivity";
	final String PACKAGE_SUMMARY_ACTIVITY = "com.dralatia.activities.FTTPackageSummary";
	final String SEARCH_ACTIVITY = "com.dralatia.activities.SearchActivity";
	final String MEMBERS_ACTIVITY = "com.dralatia.activities.FTTMembersActivity";
	final String MEMBER_LOGIN_ACTIVITY = "com.dralatia.activities.LoginActivity";
	final String CALL_ACTIVITY = "com.dralatia.activities.FTTCallUsActivity";
	final String HOME_ACTIVITY = "com.dralatia.activities.HomeActivity";
	final String MORE_ACTIVITY = "com.dralatia.activities.MoreActivity";
	/**
	 * Set once in setupUi from mContext and read by both the highlighting and the click listener,
	 * so mContext must be assigned before setupUi runs.
	 */
	private String className;
	private int defStyle;
    /**
     * Kept as a field because the flag check after the null guard still needs the home button.
     */
    LinearLayout homeButton;

	private Context mContext;
	private AttributeSet atts;

	public FTTiOSBar(Context context) {
		super(context);
		mContext = context;
		setupUi();
	}

	public FTTiOSBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		atts = attrs;
		setupUi();
	}

	public FTTiOSBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		atts = attrs;
		this.defStyle = defStyle;
		setupUi();
	}

    /**
     * Because the layout is inflated with attachToRoot true, v is this view itself, so
     * v.findViewById and findViewById search the same children.
     */
    private void setupUi(){
        LayoutInflater inflater
                = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_iosbar, this, true);
        // For example, a bar hosted in SearchActivity yields
        // "com.dralatia.activities.SearchActivity", which matches SEARCH_ACTIVITY and highlights
        // the search tab.
        className=mContext.getClass().getName();
        if (v!=null){
            LinearLayout searchButton = (LinearLayout) v.findViewById(R.id.ios_search_button);
            searchButton.setOnClickListener(iosBarClickListener);
            RelativeLayout membersButton = (RelativeLayout) v.findViewById(R.id.ios_members_button);
            membersButton.setOnClickListener(iosBarClickListener);
            LinearLayout callButton = (LinearLayout) findViewById(R.id.ios_phone_button);
            callButton.setOnClickListener(iosBarClickListener);
            LinearLayout moreButton = (LinearLayout) findViewById(R.id.ios_more_button);
            moreButton.setOnClickListener(iosBarClickListener);
            
            homeButton = (LinearLayout) findViewById(R.id.ios_home_screen);
            // The home tab starts hidden and only the two-pane branch below shows it. The
            // highlighting below goes by child index: each button's first child must be an
            // ImageView and its second a TextView, or the casts throw.
            homeButton.setVisibility(View.GONE);

            // Highlight the tab of the activity hosting this bar
            if (className.equals(SEARCH_ACTIVITY)) {
                ((ImageView)searchButton.getChildAt(0)).setImageResource(R.drawable.ic_navbar_search_selected);
                ((TextView) searchButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.BookIt_green));
            } else if (className.equals(MEMBER_LOGIN_ACTIVITY)||className.equals(MEMBERS_ACTIVITY)) {
                ((ImageView)membersButton.getChildAt(0)).setImageResource(R.drawable.ic_navbar_member_selected);
                ((TextView) membersButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.BookIt_green));
            } else if (className.equals(CALL_ACTIVITY)) {
                ((ImageView)callButton.getChildAt(0)).setImageResource(R.drawable.ic_navbar_call_selected);
                ((TextView) callButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.BookIt_green));
            } else if (className.equals(HOME_ACTIVITY)) {
                ((ImageView)homeButton.getChildAt(0)).setImageResource(R.drawable.ic_navbar_welcome_selected);
                ((TextView) homeButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.BookIt_green));
            } else if (className.equals(MORE_ACTIVITY)) {
                ((ImageView)moreButton.getChildAt(0)).setImageResource(R.drawable.icon_more_selected);
                ((TextView) moreButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.BookIt_green));
            }
        }
        
        // Reads the "ShowOldHomeScreen" variable with false as the default.
        boolean homeScreenEnabled = Optimizely.booleanVariable("ShowOldHomeScreen", false).get();
        // The home tab gets its click listener only in the visible branch, so a hidden home tab
        // never has a handler. With the flag on and a single pane, the tab stays hidden.
        if (!homeScreenEnabled) {
          homeButton.setVisibility(View.GONE);
        } else if (mContext.getResources().getBoolean(R.bool.has_two_panes)) {
           homeButton.setOnClickListener(iosBarClickListener);
           homeButton.setVisibility(View.VISIBLE);
        } else {
           homeButton.setVisibility(View.GONE);
        }
    }


	/**
	 * The String parameters are never read; the result is the response JSON, or null when no
	 * response came back.
	 */
	class MemberCountTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			DefaultHttpClient httpClient= FTTRestAPI.setUpStandardHttpClient();
			HttpGet requestGet = new HttpGet(FTTRestAPI.getBookItURL() + FTTRestAPI.BookItEndPointMemberAlert);
			// Both branches send the same basic-auth header; the session header is added only when
			// a session is stored.
			if (FTTRestAPI.getSessionHeaderSetting()!=null){
				requestGet.addHeader("x-session-id", FTTRestAPI.getSessionHeaderSetting());
				requestGet.addHeader("AUTHORIZATION", "Basic " + FTTRestAPI.getAuthHash());
			}else{
				requestGet.addHeader("AUTHORIZATION", "Basic " + FTTRestAPI.getAuthHash());
			}
			FTTRestAPI.FTTHttpResponse insuranceHttpResponse;
			String jsonModelToReturn = "";

			// Lifts every StrictMode restriction on the thread running this task before the
			// network calls.
			StrictMode.ThreadPolicy  policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			HttpResponse httpResponse = null;
			// Any failure here is logged and leaves httpResponse null, so the null check returns
			// null and onPostExecute parses nothing.
			try {
				httpResponse = httpClient.execute(requestGet);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Devshop", String.valueOf(e.getMessage()));

			}
			Log.e("Devshop","After httpResponse");
			if (httpResponse == null) {
				return null;
			}
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Log.e("Devshop","after statusCode, code= "+statusCode);
			// The session is stashed before the re-auth check, so any session the response carries
			// is kept whether or not a retry follows.
			FTTRestAPI.stashSession(httpResponse);
			insuranceHttpResponse = new FTTRestAPI.FTTHttpResponse(httpResponse);
			jsonModelToReturn = insuranceHttpResponse.returnedJson;

			// Session expired: log in again and retry the request once
			if (FTTRestAPI.requestNeedsReAuth(insuranceHttpResponse)) {
				// Runs synchronously on the background thread; the retry then takes its session id
				// from BIUtility rather than from FTTRestAPI.
				FTTRestAPI.relogin(mContext);
				try {
					// A new request is built because the first one already carries the old session
					// header.
					requestGet = new HttpGet(FTTRestAPI.getBookItURL() + FTTRestAPI.BookItEndPointMemberAlert);
					requestGet.setHeader("x-session-id", BIUtility.getSessionId());
					requestGet.addHeader("AUTHORIZATION", "Basic " + FTTRestAPI.getAuthHash());
					httpResponse = httpClient.execute(requestGet);
					FTTRestAPI.stashSession(httpResponse);
					insuranceHttpResponse = new FTTRestAPI.FTTHttpResponse(httpResponse);
					jsonModelToReturn = insuranceHttpResponse.returnedJson;
                    return jsonModelToReturn;
				} catch (IOException ioe) {

				}
			}
			// Also reached when the retry throws an IOException, in which case the body of the
			// first, expired-session response is returned.
			return  jsonModelToReturn;

		}

		@Override
		protected void onPostExecute(String jsonModelToReturn) {
			// Null means no HTTP response was received; an empty body still reaches the parse and
			// fails there.
			if (jsonModelToReturn != null) {
				Log.e("DevshopAlertresponse",jsonModelToReturn);
				try {
					// Parse errors are caught and ignored, so a malformed body leaves the bar
					// unchanged.
					JSONObject jObj = new JSONObject(jsonModelToReturn);
					jObj.length();
				} catch (Exception e) {
				}
			}
		}

	}


	/**
	 * A tap does nothing when the host already is the target. Members compares against both the
	 * members activity and the login activity. Members, call and
	 * more also cast the context to Activity for the slide-up transition.
	 */
	private OnClickListener iosBarClickListener = new OnClickListener() {

		@Override public void onClick(View v) {
			Intent intent;
			// Only the five tab ids are handled; any other id falls through without starting an
			// activity.
			switch (v.getId()) {
				case R.id.ios_home_screen:
					if (! className.equals(HOME_ACTIVITY)){
						// Home and search start without a custom transition, unlike members, call
						// and more.
						intent = new Intent(mContext, HomeActivity.class);
						mContext.startActivity(intent);
					}
					break;
				case R.id.ios_members_button:
					if (!className.equals(MEMBERS_ACTIVITY) && !className.equals(MEMBER_LOGIN_ACTIVITY)) {
						// From any host that is neither members nor login, the members tab always
						// opens LoginActivity, never the members activity directly.
						intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
					}
					break;
				case R.id.ios_search_button:
					if (!className.equals(SEARCH_ACTIVITY)) {

						intent = new Intent(mContext, SearchActivity.class);
						mContext.startActivity(intent);
					}
					break;
				case R.id.ios_phone_button:
					if (!className.equals(CALL_ACTIVITY)) {
						// The call tab is skipped only when the host is the call activity itself.
						intent = new Intent(mContext, FTTCallUsActivity.class);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
					}
					break;
				case R.id.ios_more_button:
					if (!className.equals(MORE_ACTIVITY)) {
						// Same pattern as call: compares only against MORE_ACTIVITY before
						// starting MoreActivity.
						intent = new Intent(mContext, MoreActivity.class);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
					}
					break;
			}
		}

	};

}
