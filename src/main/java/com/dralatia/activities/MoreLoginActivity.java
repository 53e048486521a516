/*
 * Specializes LoginActivity for signing in from the more screen. After a successful login response
 * it saves the member and session ids, then runs a member lookup. Only an HTTP 200 lookup stores
 * the profile and finishes with RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package com.dralatia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dralatia.BIApplication;
import com.dralatia.data.LoginResponse;
import com.dralatia.data.members.Member;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;

import java.net.HttpURLConnection;

public class MoreLoginActivity extends LoginActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.more_login_activity);
		super.setHeaderText("Sign In");
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenSignIn");
	}
	
	public void onClickLogin(View view) {
		super.onClickLogin(view);
	}
	
	/**
	 * Finishes with RESULT_OK without signing in; the caller then refreshes its row, which still
	 * shows "Sign In".
	 */
	public void onClickNoAccount(View view) {
		setResult(RESULT_OK);
		finish(); 
	}

	@Override
	public void processResponse(FTTRestAPI.FTTHttpResponse response) {
		LoginResponse loginResponse = LoginResponse.fromJSON(response.returnedJson);
		// The ids must be saved before the lookup task runs.
		BIUtility.saveBasicMemberSettings(loginResponse.memberId, loginResponse.sessionId, email);
		
		memberLookupTask = new FTTRestAPI.MemberLookupTask(this);
		memberLookupTask.execute();
	}
	
	@Override
	public void processMemberLookupResponse(Member member, int status) {
		// The loading dialog is dismissed on both outcomes.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		if(status == HttpURLConnection.HTTP_OK) {
			BIUtility.saveMemberProfile(member); 
			
			setResult(RESULT_OK);
			finish(); 
		} else {
			// On failure the screen stays open so the user can try again.
			Toast.makeText(this, "Unable to load your account. Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	
}
