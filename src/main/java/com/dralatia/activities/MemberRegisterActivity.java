/*
 * Registers a new member from a form of first and last name, email, password and preferred
 * airport. Tapping the register button copies the trimmed fields into one reused Member and
 * validates it. Only on a clean result does it send the member's registration parameters through
 * MemberRegisterTask. The task answers through processRegisterResponse or onMemberRegisterError,
 * both of which hide the progress dialog. Success tells the user to confirm by email and offers a
 * path to the login screen.
 */
package com.dralatia.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatia.BIApplication;
import com.dralatia.R;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.LoginResponse;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.members.Member;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.views.AirportSpinner;

import java.util.HashMap;

public class MemberRegisterActivity extends AbstractTCSearchActivity implements FTTRestAPI.MemberRegisterCallback {

	private static final String LOG_TAG = "MemberRegisterActivity";

	AirportSpinner airportSpinner;
	EditText firstNameField, lastNameField, emailField, passwordField;
	/**
	 * The ProgressDialog built in setupUi; it is shown on submit and hidden by both task
	 * callbacks.
	 */
	ProgressDialog loadingDialog;

	SharedPreferences membersSettings;
	/**
	 * Kept so onPause and onResume can detach and reattach a running task.
	 */
	FTTRestAPI.MemberRegisterTask task;
	Button regButton;

	/**
	 * Temporary member object for the registration procedure
	 */
	private Member member = new Member();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupUi();

		// Google analytics user trying to register as member
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenSignUp");
		
		setHeaderText("Become a Member");
	}

	private void setupUi() {
		this.setContentView(R.layout.ftt_member_registration);

		this.createLoadingDialog("Registering");

		membersSettings = this.getSharedPreferences("members_settings", Context.MODE_PRIVATE);

		airportSpinner = (AirportSpinner) this.findViewById(R.id.register_airport_spinner);
		firstNameField = (EditText) this.findViewById(R.id.register_first_name_field);
		lastNameField = (EditText) this.findViewById(R.id.register_last_name_field);
		emailField = (EditText) this.findViewById(R.id.register_email_field);
		passwordField = (EditText) this.findViewById(R.id.register_password_field);
		loadingDialog = new ProgressDialog(MemberRegisterActivity.this);

		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("Registering...");

		regButton = (Button)findViewById(R.id.save_profile_updates_button);
		regButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// save all fields 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MemberRegisterActivity.this);
		        alertDialogBuilder.setTitle(getString(R.string.error_header));
		        alertDialogBuilder.setPositiveButton(getString(R.string.OK),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                    }
		                });

				// Every tap overwrites these fields on the same member, so a retry after a
				// validation error sends the corrected values.
				member.firstName = firstNameField.getText().toString().trim();
				member.lastName = lastNameField.getText().toString().trim();
				member.email = emailField.getText().toString().trim();
				member.password = passwordField.getText().toString().trim();
				// With no airport chosen, the code is sent as an empty string and
				// preferredAirportLocation is left untouched.
				if (!TextUtils.isEmpty(airportSpinner.getAirportCode())) {
					member.airport = airportSpinner.getAirportCode();
					member.preferredAirportLocation = airportSpinner.getPreferredLocation();
				} else {
					member.airport = "";
				}
				// false makes the password required during validation.
				boolean passwordIsOptional = false;
				ValidationErrorList errorList = Member.getRegistrationValidationErrors(member, passwordIsOptional, null);
				// All errors are shown at once, one per line, and nothing is sent until the list
				// is empty.
				if (!errorList.isEmpty()) {
					alertDialogBuilder.setMessage(errorList.toMultilineString());
					alertDialogBuilder.show();
				} else {
					// field validation was successful, start the register thread
					loadingDialog.show();

					// GA - User clicks Sign Up
					BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow", "BookItAnalyticsEventActionSignUp", "Sign Up", null);

					// Parameters come from the member just validated, so they match what passed
					// the checks.
					HashMap<String, String> params = member.toRegistrationParams(null);
					task = new FTTRestAPI.MemberRegisterTask(MemberRegisterActivity.this);
					task.execute(params);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (task != null && task.isRunning)
			task.detach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check for existing callbacks
		if (task != null && task.isRunning) {
			task.attach(this);
		}
	}

	@Override
	public void processRegisterResponse(LoginResponse response) {

		// hide keeps the dialog for reuse on a later submit rather than dismissing it.
		loadingDialog.hide();
		// Info alert with OK button click to login page
		// so that user can
		// login with the new registered credentials
		AlertDialog.Builder successAlert = new AlertDialog.Builder(this);
		successAlert.setTitle("Almost done!");
		successAlert
				.setMessage("Thank you for joining TripHaven.example®. You have been sent an email requiring you to confirm your membership. Simply tap the link in the email to complete your member registration.");
		successAlert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent loginIntent = new Intent(MemberRegisterActivity.this, LoginActivity.class);
				// Opens the login screen on top; this activity is not finished, so back returns to
				// the form.
				startActivity(loginIntent);
			}
		});
		successAlert.show();
	}

	@Override
	public void onMemberRegisterError(ErrorMessage errorMessage) {
		loadingDialog.hide();
		// Shows the server's message as given.
		ErrorDialog.showErrorAlert(this, errorMessage.message);

	}

}
