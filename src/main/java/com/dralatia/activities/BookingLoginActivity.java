package com.dralatia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dralatia.BIApplication;
import com.dralatia.data.LoginResponse;
import com.dralatia.data.members.Member;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;

/**
 * LoginActivity used during booking; reports the outcome to the caller as an activity result.
 */
public class BookingLoginActivity extends LoginActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_login_activity);
        
        super.setHeaderText("Sign In");
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenSignIn");
    }

    /**
     * Respond to the "Login" button for the Booking Login activity, which simply passes responsibility to the 
     * Login Activity onClickLogin.
     */
    public void onClickLogin(View view) {
        super.onClickLogin(view);
    }
    
    /**
     * Respond to the "No Account?" button, which finishes the activity.
     */
    public void onClickNoAccount(View view) {
        // return result Ok, since we'll add guest info in the next activity.
        setResult(RESULT_OK);
        finish();
    }
    
    /* Save the session along with the entered email, then look up the member profile.
     */
    public void processResponse( FTTRestAPI.FTTHttpResponse fttHttpResponse ) {
        LoginResponse response = LoginResponse.fromJSON(fttHttpResponse.returnedJson);
        
        // Session is saved first; the result is only sent once the member lookup finishes.
        BIUtility.saveBasicMemberSettings( response.memberId, response.sessionId, email );
        
        memberLookupTask = new FTTRestAPI.MemberLookupTask(this);
        memberLookupTask.execute();
    }

    public void processMemberLookupResponse(Member member, int statusCode) {
        // Any other status sets no result and leaves this activity open.
        if( loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if( statusCode ==  200 ){
            BIUtility.saveMemberProfile(member);
            
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Unable to load your member profile. Please try again.", Toast.LENGTH_LONG).show();
        }  
    }

    public void onBackPressed(){
        // BookingActivity finishes when it gets RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

}
