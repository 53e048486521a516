/*
 * Signs a member in with email and password in two network steps. LoginTask returns member and
 * session ids, which are saved; MemberLookupTask then fetches and stores the profile before moving
 * on to the members screen, or back to search when the screen was opened for an expired session.
 * Both tasks report back through the callback methods here, and onPause/onResume detach and
 * reattach them so results are not delivered to a paused activity. Errors are handled in onError.
 * The email and password are read from LoginFragment, which onCreate places in the fragment
 * container.
 */
package com.dralatia.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dralatia.BIApplication;
import com.dralatia.R;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.LoginResponse;
import com.dralatia.data.members.Member;
import com.dralatia.fragments.LoginFragment;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;

public class LoginActivity extends AbstractTCSearchActivity implements FTTRestAPI.LoginCallback, FTTRestAPI.MemberLookupCallback {

	private static final String LOG_TAG = "FTTRestAPI";

	String email, password;

	/**
	 * Shown in place of the server message for the two error codes ErrorHelper recognises.
	 */
	String INVALID_USER = "We were unable to verify your login information. Please check your email address and password.";
	String NOT_ACTIVATED = "This account has not been activated. Please follow the link in the email to activate your account.";
	
	/**
	 * Held as fields so the lifecycle methods can detach and reattach a running task.
	 */
	FTTRestAPI.MemberLookupTask memberLookupTask;
	LoginFragment loginFragment;
	FragmentTransaction fTransaction;
	FTTRestAPI.LoginTask loginTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "Entered LoginActivity onCreate");

		this.setContentView(R.layout.ftt_user_login);
		setHeaderText("Sign In");

		// The "clearSession" extra both clears the stored session here and later decides where a
		// successful login goes.
		if (getIntent().hasExtra("clearSession")) {
			Toast.makeText(this, "Your session has expired. Please login and try again.", Toast.LENGTH_LONG).show();
			BIUtility.clearSessionId();
		}

		if (BIUtility.isUserLoggedIn()) {
			// user is logged in-- take him to main members screen
			Log.d(LOG_TAG, "user is logged in, go to member activity main screen");
			Intent i = new Intent(this, FTTMembersActivity.class);
			startActivity(i);
			// finish does not stop onCreate, so the remaining setup below still runs before the
			// activity closes.
			finish();
		}

		// show header cancel button
		findViewById(R.id.text_header_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.text_header_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(0, R.anim.slide_out_down);
			}
		});
		
		// start the member registration flow
		Button registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginToRegIntent = new Intent(getApplicationContext(), MemberRegisterActivity.class);
				startActivity(loginToRegIntent);
			}
		});
		
		loginFragment = new LoginFragment();
		// Passes the activity's saved state, which is null on first launch, as the fragment's
		// arguments.
		loginFragment.setArguments(savedInstanceState);
		fTransaction = getFragmentManager().beginTransaction();
		// The transaction is added to the back stack, which affects what super does in
		// onBackPressed.
		fTransaction.replace(R.id.fragment_container, loginFragment, "LoginFragment")
				.addToBackStack(null)
				.commit();
	
		// Google analytics sign-in screen
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenSignIn");
	}

	public void onClickLogin(View v) {
		// GA - User clicks Sign In
		BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow", "BookItAnalyticsEventActionSignIn", "Sign In", null);

		email = loginFragment.getEmail();
		password = loginFragment.getPassword();

		// Both values must be non-empty; whitespace-only input still passes this check.
		if (!email.isEmpty() && !password.isEmpty()) {
			createLoadingDialog("Verifying your credential");
			loadingDialog.show();

			// async login-- will get back to this context with the jsonresponse
			// of session id
			loginTask = new FTTRestAPI.LoginTask(this);
			// The result comes back in processResponse on success or in onError on failure.
			loginTask.execute(new String[] { email, password });

		} else {
			// user did not enter both email and password
			ErrorDialog.showErrorAlert(LoginActivity.this, "Please provide both an email address and a password");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching lets the task keep running while the activity is away; the dialog is dismissed
		// here and is not shown again on resume.
		if (loginTask != null && loginTask.isRunning)
			loginTask.detach();
		if (memberLookupTask != null && memberLookupTask.isRunning)
			memberLookupTask.detach();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check for existing callbacks
		if (loginTask != null && loginTask.isRunning) {
			loginTask.attach(this);
		}
		if (memberLookupTask != null && memberLookupTask.isRunning) {
			memberLookupTask.attach(this);
		}
	}

	@Override
	public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse) {
		// process the response to get and save session id and members id to
		// prefs
		LoginResponse response = LoginResponse.fromJSON(fttHttpResponse.returnedJson);
		// Stores the member id, session id and typed email before starting the profile lookup that
		// relies on them.
		BIUtility.saveBasicMemberSettings(response.memberId, response.sessionId, this.email);

		// now start member lookup
		memberLookupTask = new FTTRestAPI.MemberLookupTask(this);
		memberLookupTask.execute();
	}

	@Override
	public void processMemberLookupResponse(Member data, int httpStatus) {
		// Any status other than 200 closes the dialog and says the account could not be loaded.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// On success the fetched profile is saved before leaving; any other status keeps the user
		// on this screen to retry.
		if (httpStatus == 200) {
			// success - start activity
			BIUtility.saveMemberProfile(data);

			// if the clearsession extra flag is set that means we probably came
			// here from a session timeout, so go back to the search screen
			if (this.getIntent().hasExtra("clearSession")) {
				Intent i = new Intent(this, SearchActivity.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(this, FTTMembersActivity.class);
				startActivity(i);
				finish();
			}
		} else {
			Toast.makeText(this, "Unable to load your account. Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(ErrorMessage errorMessage) {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		// Fatal codes are handled first, and the alert below is still shown afterwards.
		ErrorHelper.processFatalErrors(this, errorMessage.code);
		if (ErrorHelper.isInvalidUser(errorMessage.code)) {
			ErrorDialog.showErrorAlert(this, INVALID_USER);
		} else if (ErrorHelper.isNotActivatedError(errorMessage.code)) {
			ErrorDialog.showErrorAlert(this, NOT_ACTIVATED);
		} else {
			ErrorDialog.showErrorAlert(this, errorMessage.message);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// check if the user is logged in

		if (BIUtility.isUserLoggedIn()) {
			Intent i = new Intent(this, FTTMembersActivity.class);
			startActivity(i);
			finish();
		}
	}

	public void onClickForgotPassword(View v) {
		Intent i = new Intent(this, FTTPasswordRetrievalActivity.class);
		startActivity(i);
	}

	public void onClickRegister(View v) {
		Intent i = new Intent(this, MemberRegisterActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish runs after super regardless, so a back press closes the screen even when super
		// only popped the login fragment. The screen then slides out downward, like the header
		// cancel button.
		LoginActivity.this.finish();
		LoginActivity.this.overridePendingTransition(0, R.anim.slide_out_down);
	}

}
