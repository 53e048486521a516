/*
 * Shows a member profile in an editable form, loading it from the REST API on first start and
 * sending edited values back as an update. Two Member objects are kept: apiMemberProfile is the
 * profile as last loaded, and workingMemberProfile holds the form's values, with
 * updateUIFromMemberProfile and updateMemberProfileFromUI copying between the working profile and
 * the views. On first creation a lookup task fills both profiles, then a location search resolves
 * the member's airport before the form is refreshed and the loading dialog closed. Saving reads
 * the form, validates it, compares it with the loaded profile and starts an update task only when
 * something differs. Running tasks are detached in onPause and reattached in onResume so their
 * callbacks reach the visible instance.
 */
package com.dralatia.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.BIApplication;
import com.dralatia.data.CountryMap;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Location;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.members.Member;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.views.AirportSpinner;
import com.dralatia.views.FTTCountryPicker;
import com.dralatia.views.FTTDualFieldEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdateProfileActivity extends AbstractTCSearchActivity  implements FTTRestAPI.MemberLookupCallback, FTTRestAPI.MemberUpdateCallback {

	
	private static final String LOG_TAG = "UpdateProfile";
	
	/**
	 * Kept so onResume, onPause and onSaveInstanceState can check whether the lookup is still
	 * running.
	 */
	FTTRestAPI.MemberLookupTask task;
	/**
	 * Set only by onClickSave when a changed profile is sent, then reattached or detached along
	 * with the activity lifecycle.
	 */
	FTTRestAPI.MemberUpdateTask updateTask;
	
	/**
	 * Holds the values being edited; it starts as a blank Member and is replaced by the lookup
	 * result or by the saved state.
	 */
	Member workingMemberProfile = new Member();
	/**
	 * Snapshot of the profile as loaded, used by onClickSave to decide whether anything changed.
	 */
	Member apiMemberProfile = new Member();
	
	private DatePickerDialog dobPicker;
	private android.app.DatePickerDialog.OnDateSetListener dobListener;
	
	private TextView tv_validationErrorList;
	private FTTDualFieldEditText et_firstName;
	private FTTDualFieldEditText et_lastName;
	private FTTDualFieldEditText et_middleName;
	private RadioGroup rg_gender;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private FTTDualFieldEditText et_dob;
	private FTTDualFieldEditText et_email;
	private FTTDualFieldEditText et_phone;
	private FTTDualFieldEditText et_address1;
	private FTTDualFieldEditText et_address2;
	private FTTDualFieldEditText et_city;
	private FTTDualFieldEditText et_state;
	private FTTDualFieldEditText et_postalCode;
	private FTTCountryPicker spn_country;
	private FTTDualFieldEditText et_password;
	AirportSpinner airportSpinner;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(LOG_TAG, "In onCreate");
				
		this.setContentView(R.layout.update_profile);
		// The views must exist before any profile is copied into them, so this runs before the
		// saved state is read.
		initializeUiElements();
		
		
		Log.d(LOG_TAG, "savedInstance state is: " + ((savedInstanceState == null) ? "null" : "not null" ));
		
		boolean haveMemberProfile = false;
		if (savedInstanceState != null) {
			// Returns true only when a working profile was in the bundle; otherwise both profiles
			// are reset and the lookup below runs.
			haveMemberProfile = getMemberProfileFromSavedState(savedInstanceState);
			// Runs even when no profile was restored, showing the blank profile until the lookup
			// answers.
			updateUIFromMemberProfile();
		}
		

		if (!haveMemberProfile) {
			Log.d(LOG_TAG, "First time through here, will get workingMemberProfile from api");
			BIApplication.getInstance().trackScreen("BookItAnalyticsScreenMemberProfile");
			// The dialog stays up through the lookup and the airport search that follows it; the
			// search callback or an error path dismisses it.
			createLoadingDialog("Loading member profile . . . ");
			loadingDialog.show();

			task = new FTTRestAPI.MemberLookupTask(this);
			task.execute();
			Log.d(LOG_TAG, "member lookup api call initiated");
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		
		Log.d(LOG_TAG, "in onSaveInstanceState, will save member profiles");
		// Copies unsaved edits into workingMemberProfile so they survive recreation of the
		// activity.
		updateMemberProfileFromUI();
		// While the initial lookup is still running no profile is saved, so the new instance
		// starts the lookup again.
		if (task == null || !task.isRunning) {
			savedState.putSerializable("apiMemberProfile", apiMemberProfile);
			savedState.putSerializable("workingMemberProfile", workingMemberProfile);
		}
	}

	/**
	 * Reads both profiles from the bundle, replacing a missing api profile with an empty Member
	 * and a missing working profile with a copy of the api profile. For example, a bundle holding
	 * only apiMemberProfile yields a working copy of it and returns false, so onCreate still
	 * starts a lookup.
	 */
	private boolean getMemberProfileFromSavedState(Bundle savedState) {
		Log.d(LOG_TAG, "In getMemberProfileFromSavedState");
		
		boolean gotMemberProfileOk = false;
		
		ArrayList<String> keyList = new ArrayList<>(savedState.keySet());
		Log.d(LOG_TAG, "keys in savedState are: " + keyList.toString());
		
		
		apiMemberProfile = (Member) savedState.getSerializable("apiMemberProfile");
		workingMemberProfile = (Member) savedState.getSerializable("workingMemberProfile");
		
		if (apiMemberProfile != null) {
			Log.d(LOG_TAG, "got apiMemberProfile from bundle");
			Log.d(LOG_TAG, "apiMemberProfile from savedState: " + apiMemberProfile.toString());
		} else {
			Log.d(LOG_TAG, "no apiMemberProfile found");
			apiMemberProfile = new Member();
		}
			
		if (workingMemberProfile != null) {
			Log.d(LOG_TAG, "got workingMemberProfile from bundle");
			gotMemberProfileOk = true;
			Log.d(LOG_TAG, "workingMemberProfile from savedState: " + workingMemberProfile.toString());
		} else {
			Log.d(LOG_TAG, "no workingMemberProfile found");
			workingMemberProfile = new Member(apiMemberProfile);
		}
			
		return gotMemberProfileOk;

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "In onResume");
		// A running task is re-pointed at this instance so its callback reaches live views;
		// finished tasks are left alone.
		if (task != null) {
			if (task.isRunning)
				task.attach(this);
		}
		
		if (updateTask != null) {
			if (updateTask.isRunning)
				updateTask.attach(this);
		}
		// Refreshes the form on every resume, so the views reflect workingMemberProfile after each
		// pause.
		updateUIFromMemberProfile();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "In onResume");
		// Detaching while paused keeps a running task from calling back into views that are not
		// showing.
		if (task != null) {
			if (task.isRunning)
				task.detach();
		}
		
		if (updateTask != null) {
			if (updateTask.isRunning)
				updateTask.detach();
		}
	}
	

	/**************************** member lookup call back ****************************/
	
	@Override
	public void processMemberLookupResponse(final Member member, final int statusCode) {
		// Both profiles are built as separate copies of the response, so edits to the working copy
		// do not change the snapshot used for change detection. A null member means the lookup
		// failed, and only an error alert is shown.
		Log.d(LOG_TAG, "member lookup response received");
		
		if (member != null) {
			apiMemberProfile = new Member(member);
			Log.d(LOG_TAG,"apiMemberProfile: " + apiMemberProfile.toString());
			Log.e("DevTrace3",apiMemberProfile.toString());
			workingMemberProfile = new Member(member);
			
			Log.d(LOG_TAG,"workingMemberProfile: " + workingMemberProfile.toString());
		
			// Searches locations by the member's airport code with airportOnly set to 1, so the
			// response can be matched to a full Location for the preferred airport.
			List<BasicNameValuePair> paramList = Collections.synchronizedList(new ArrayList<BasicNameValuePair>());
			paramList.add(new BasicNameValuePair("search", member.airport));
			paramList.add(new BasicNameValuePair("airportOnly", "1"));
			
			FTTRestAPI.GetLocationListTask locTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
				@Override
				public void processResponse(final int statusCode, final ErrorMessage errorMessage, final List<Location> locationList) {
					if (statusCode == 200){
						
						//UI is updated in here
						for (Location loc : locationList) {
							// Only an exact id match is saved; if none matches, no preferred
							// location is stored but the form is still refreshed.
							if (loc.id.equals(member.airport)) {
								BIUtility.savePreferredAirportLocation(loc);
								break;
							}
						}
						
						
						
					updateUIFromMemberProfile();
					
					// The loading dialog opened in onCreate is closed here, after both the lookup
					// and the airport search have answered.
					loadingDialog.dismiss();
					
					} else {
						// A non-200 status goes through the same error path as a failed request,
						// which dismisses the dialog.
						onError(errorMessage);
					}
				}

				@Override
				public void onError(ErrorMessage errorMessage) {
					UpdateProfileActivity.this.onError(errorMessage);
				}

				@Override
				public void onSSLError() {
					if ((loadingDialog != null) && (loadingDialog.isShowing()))
						loadingDialog.dismiss();
					ErrorDialog.showErrorAlert(UpdateProfileActivity.this, "A secure connection could not be established. Please try again later.");
				}
			});
			locTask.execute(paramList);
		} else {
			if ((loadingDialog != null) && (loadingDialog.isShowing()))
				loadingDialog.dismiss();
			ErrorDialog.showErrorAlert(this, "Your member profile could not be loaded. Please try again later.");
		}
	}

	@Override
	public void onError(ErrorMessage errorMessage) {
		// The dialog is dismissed only if it exists and is showing, since errors can arrive when
		// no load is in progress.
		super.onError(errorMessage);
		
		if ((loadingDialog != null) && (loadingDialog.isShowing()))
			loadingDialog.dismiss();
		
		ErrorDialog.showErrorAlert(this, errorMessage.message);	
	}
	
	
	/**************************** methods for UI, etc ****************************/
	
	public void updateUIFromMemberProfile() {
		// Any gender not equal to the male label, ignoring case, selects female, including an
		// empty value.
		if (workingMemberProfile.gender.equalsIgnoreCase(this.getString(R.string.member_male_label))) {
			rb_male.setChecked(true);
			rb_female.setChecked(false);
		}
		else {
			rb_male.setChecked(false);
			rb_female.setChecked(true);
		}
		
		this.et_firstName.setSecondaryText(workingMemberProfile.firstName);
		this.et_lastName.setSecondaryText(workingMemberProfile.lastName);
		// The profile stores months as 1 to 12 while DatePicker uses 0 to 11, so a March birth
		// date (3) is set as month 2.
		this.dobPicker.getDatePicker().updateDate(workingMemberProfile.getDobYear(), workingMemberProfile.getDobMonth() - 1, workingMemberProfile.getDobDay());
		this.et_dob.setSecondaryText(workingMemberProfile.getUIFormattedBirthDate());
		this.et_email.setSecondaryText(workingMemberProfile.email);
		this.et_phone.setSecondaryText(workingMemberProfile.phone);
		this.et_address1.setSecondaryText(workingMemberProfile.address1);
		this.et_address2.setSecondaryText(workingMemberProfile.address2);
		this.et_city.setSecondaryText(workingMemberProfile.city);
		this.et_state.setSecondaryText(workingMemberProfile.state);
		this.et_postalCode.setSecondaryText(workingMemberProfile.postal);
		// The index is used directly as the spinner position, so it must match the order of
		// CountryMap.getCountryList that fills the adapter.
		int countryMapIndex = CountryMap.getIndexFromCountryCode(this, workingMemberProfile.country);
		spn_country.setSelection(countryMapIndex, false);
		airportSpinner.setValue(workingMemberProfile.airport);
		
		Log.d(LOG_TAG, "ui updated from workingMemberProfile");
	}
	
	/**
	 * Reads every form field into workingMemberProfile, trimming text entries, so validation and
	 * the change comparison see no stray spaces.
	 */
	public void updateMemberProfileFromUI() {
		Log.d(LOG_TAG, "In updateMemberProfileFromUi");
		Log.d(LOG_TAG, "workingMemberProfile at start: " + workingMemberProfile.toString());
		
		workingMemberProfile.firstName = this.et_firstName.getTxtSecondaryText().trim();
		workingMemberProfile.middleName = this.et_middleName.getTxtSecondaryText().trim();
		workingMemberProfile.lastName = this.et_lastName.getTxtSecondaryText().trim();
		workingMemberProfile.address1 = this.et_address1.getTxtSecondaryText().trim();
		workingMemberProfile.address2 = this.et_address2.getTxtSecondaryText().trim();
		workingMemberProfile.city = this.et_city.getTxtSecondaryText().trim();
		workingMemberProfile.state = this.et_state.getTxtSecondaryText().trim();
		// The spinner shows country names; the profile keeps the code mapped from the selected
		// name.
		workingMemberProfile.country = CountryMap.getCountryCodeFromName(this, spn_country.getSelectedCountry());
		workingMemberProfile.postal = this.et_postalCode.getTxtSecondaryText().trim();
		workingMemberProfile.email = this.et_email.getTxtSecondaryText().trim();
		workingMemberProfile.phone = this.et_phone.getTxtSecondaryText().trim();
		// DatePicker months are zero based, so 1 is added back; a picker month of 2 is stored as
		// March (3).
		workingMemberProfile.setDob(dobPicker.getDatePicker().getYear(), dobPicker.getDatePicker().getMonth() + 1, dobPicker.getDatePicker().getDayOfMonth());	
		
		if (rb_male.isChecked()) {
			workingMemberProfile.gender = this.getString(R.string.member_male_label);
		} else workingMemberProfile.gender = this.getString(R.string.member_female_label);
		
		workingMemberProfile.password = this.et_password.getTxtSecondaryText().trim();

		// An empty airport code clears the airport but leaves preferredAirportLocation as it was.
		if(!TextUtils.isEmpty(airportSpinner.getAirportCode()))
		{
			workingMemberProfile.airport = airportSpinner.getAirportCode();
			workingMemberProfile.preferredAirportLocation = airportSpinner.getPreferredLocation();
		}
		else
		{
			workingMemberProfile.airport ="";
		}
		Log.d(LOG_TAG, "workingMemberProfile updated from ui");
		Log.d(LOG_TAG, "workingMemberProfile at finish: " + workingMemberProfile.toString());
	}
	
	public void showErrorList(ValidationErrorList errorList) {
		this.tv_validationErrorList.setText(errorList.toMultilineString());
		this.tv_validationErrorList.setVisibility(View.VISIBLE);
	}
	
	public void hideErrorList() {
		this.tv_validationErrorList.setText("");
		this.tv_validationErrorList.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the picker on the working profile's birth date, or on 1 January 1993 when no date is
	 * set, month 0 being January in DatePicker. dobListener must already be assigned because the
	 * dialog takes it at construction.
	 */
	private void createDateOfBirthPicker() {
		int year, month, day;
		
		if (!workingMemberProfile.getDob().isEmpty()) {
			year = workingMemberProfile.getDobYear();
			month = workingMemberProfile.getDobMonth() - 1;
			day = workingMemberProfile.getDobDay();
		} else {
			year = 1993;
			month = 0;
			day = 1;
		}
		 
		this.dobPicker = new DatePickerDialog(this, dobListener,
                year, 
                month, 
                day);
		// Only the spinner view of the picker is shown, not the calendar.
		dobPicker.getDatePicker().setCalendarViewShown(false);
		dobPicker.setTitle(this.getString(R.string.select_date_of_birth_label));
	}
	
	/**
	 * Validation failures keep the user on the form with the error list shown. An unchanged
	 * profile, as judged by equalsForApi, finishes the activity without any API call.
	 */
	public void onClickSave(View v) {
		updateMemberProfileFromUI();
		ValidationErrorList errorList = workingMemberProfile.getValidationErrors();
		
		if (errorList.isEmpty()) {
			if (!workingMemberProfile.equalsForApi(apiMemberProfile)) {
				Log.d(LOG_TAG, "member profile was changed");
				
				BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow",
						"BookItAnalyticsEventActionUpdateProfile", "Update Profile", null);
				
				// The edited profile is stored locally before the update request is sent.
				BIUtility.saveMemberProfile(workingMemberProfile);
				HashMap<String, String> params = workingMemberProfile.toParams(null);				
				// only the parameter names are logged, the values include the password
				Log.e("DevTrace",params.keySet().toString());
				updateTask = new FTTRestAPI.MemberUpdateTask(this);
				createLoadingDialog("Updating member profile . . .");
				loadingDialog.show();
				updateTask.execute(params);
				Log.d(LOG_TAG, "update api call initiated");
			} else {
				Log.d(LOG_TAG, "no changes to member profile detected");
				Toast.makeText(this, "No updates to member profile detected, no changes made", Toast.LENGTH_LONG).show();
				finish();
			}
			
		} else {
			showErrorList(errorList);
		}
	}
	
	/********************* methods for handling the update api call ********************/

	@Override
	public void processMemberUpdateResponse(final Member returnedMember) {
		// A changed airport code triggers a location search so the new airport's Location can be
		// stored as preferred; the loading dialog is closed when that search answers, or at once
		// when the airport is unchanged.
		Log.d(LOG_TAG, "update response received");
		
		Log.e("DevTrace2",returnedMember.toString());
		
		if (!returnedMember.airport.equals(apiMemberProfile.airport))
		{
			List<BasicNameValuePair> paramList = Collections.synchronizedList(new ArrayList<BasicNameValuePair>());
			paramList.add(new BasicNameValuePair("search", returnedMember.airport));
			paramList.add(new BasicNameValuePair("airportOnly", "1"));
			
			FTTRestAPI.GetLocationListTask locTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
				@Override
				public void processResponse(final int statusCode, final ErrorMessage errorMessage, final List<Location> locationList) {
					if (statusCode == 200){
						
						//UI is updated in here
						for (Location loc : locationList) {
							if (loc.id.equals(returnedMember.airport)) {
								BIUtility.savePreferredAirportLocation(loc);
								break;
							}
						}
						
						
					updateUIFromMemberProfile();
					
					loadingDialog.dismiss();
					
					} else {
						onError(errorMessage);
					}
				}

				@Override
				public void onError(ErrorMessage errorMessage) {
					UpdateProfileActivity.this.onError(errorMessage);
				}

				@Override
				public void onSSLError() {
					if ((loadingDialog != null) && (loadingDialog.isShowing()))
						loadingDialog.dismiss();
					ErrorDialog.showErrorAlert(UpdateProfileActivity.this, "A secure connection could not be established. Please try again later.");
				}
			});
			locTask.execute(paramList);
		}
		else {
			loadingDialog.dismiss();
		}
		// The success message appears as soon as the response arrives, without waiting for the
		// airport search.
		Toast.makeText(this, "Updates to your member profile were saved successfully", Toast.LENGTH_LONG).show();
		
	}
	
	/********************* initialize UI Elements ********************/
	
	public void initializeUiElements() {
		// Binds the form's views and listeners and must run after setContentView. It runs before
		// any saved or loaded profile is in place, so the date picker is created from the initial
		// workingMemberProfile and moved to the real date later by updateUIFromMemberProfile.
		Log.d(LOG_TAG, "In UpdateProfileActivity.initializeUiElements");
		
		this.setHeaderText("My Profile");
		
		this.tv_validationErrorList = (TextView) this
				.findViewById(R.id.tv_validationErrorList);
		this.et_firstName = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_firstname);
		this.et_middleName = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_middlename);
		this.et_lastName = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_lastname);
		
		// The middle name field is hidden, though updateMemberProfileFromUI still reads its text.
		et_middleName.setVisibility(View.GONE);

		this.rg_gender = (RadioGroup) this
				.findViewById(R.id.rg_booking_gender);
		// Gender is written to the working profile as soon as a button is checked, using the same
		// labels updateMemberProfileFromUI writes.
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				if (checkedId == R.id.rb_booking_male) {
					workingMemberProfile.gender = UpdateProfileActivity.this.getString(R.string.member_male_label);
				}
				else {
					workingMemberProfile.gender = UpdateProfileActivity.this.getString(R.string.member_female_label);
				}

			}
		});
		this.rb_male = (RadioButton) this.findViewById(R.id.rb_booking_male);
		this.rb_female = (RadioButton) this
				.findViewById(R.id.rb_booking_female);
		this.et_dob = (FTTDualFieldEditText) this.findViewById(R.id.booking_dob);
		// Assigned before createDateOfBirthPicker so the dialog receives this listener; a chosen
		// date updates the profile and the shown text together, with the zero-based month shifted
		// up by one.
		this.dobListener = new android.app.DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			workingMemberProfile.setDob(year, monthOfYear + 1, dayOfMonth);
			UpdateProfileActivity.this.et_dob.setSecondaryText(workingMemberProfile.getUIFormattedBirthDate());
			}
		};
		createDateOfBirthPicker();
		et_dob.setOnClickListener(this.textFieldListener);
		this.et_email = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_email);
		this.et_phone = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_phone);
		this.et_address1 = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_address1);
		this.et_address2 = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_address2);
		this.et_city = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_city);
		this.et_state = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_state);
		this.et_postalCode = (FTTDualFieldEditText) this
				.findViewById(R.id.booking_postalcode);
		this.spn_country = (FTTCountryPicker) this
				.findViewById(R.id.booking_country);
		
		// The adapter's positions are the ones updateUIFromMemberProfile selects by index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CountryMap.getCountryList(this)); 
		spn_country.setAdapter(adapter);
		
		this.et_password = (FTTDualFieldEditText) this
				.findViewById(R.id.member_password);
		this.airportSpinner = (AirportSpinner)this.findViewById(R.id.et_register_preferred_airport);			
			
		// The error list starts empty and hidden until onClickSave finds validation errors.
		hideErrorList();
		 
	}

	/**
	 * Shared click handler; only the birth date field is handled, and other ids fall through.
	 */
	public View.OnClickListener textFieldListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.booking_dob:
				// Recreates the picker if it is missing and shows it only when not already
				// showing, so repeated taps do not open it twice.
				if (dobPicker == null) createDateOfBirthPicker();
				if (!dobPicker.isShowing()) dobPicker.show();				
				break;
			default:
				break;
			}
		}
	};	
}
