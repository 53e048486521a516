/*
 * Collects one traveller's booking details in a form and keeps them in a Guest model, moving
 * values between the views and that model at fixed points in the fragment lifecycle.
 * onActivityCreated binds the views, then reuses, restores or builds currentGuest from the saved
 * state or the argument bundle. onResume writes the model into the views, and onStop,
 * onSaveInstanceState and getGuestInfo read the views back into it. A lead guest also gets contact
 * and address fields plus a separate billing section behind a checkbox, which getBillingInfo turns
 * into its own Guest. The update methods assume the views are bound and currentGuest is non-null,
 * so they only run after onActivityCreated.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.CountryMap;
import com.dralatia.data.SearchFlightChild;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.booking.Guest;
import com.dralatia.data.members.Member;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.views.FTTCountryPicker;
import com.dralatia.views.FTTDualFieldEditText;

import java.util.ArrayList;

/**
 * Callers read results through getGuestInfo and getBillingInfo and show validation errors through
 * showErrorList and hideErrorList.
 */
public class GuestInfoFragment extends Fragment {

	private static String LOG_TAG = "GuestInfoFragment";

	private Activity context;
	/**
	 * Non-null only from the first tap on the birth date field until the dialog is dismissed or
	 * the view is destroyed; updateCurrentGuestFromUI uses this to tell whether a picker is open.
	 */
	private DatePickerDialog dobPicker;

	// view header
	private View view;

	// common ui elements
	private FTTDualFieldEditText et_firstName;
	private FTTDualFieldEditText et_middleName;
	private FTTDualFieldEditText et_lastName;
	private LinearLayout ll_gender;
	private RadioGroup rg_gender;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private FTTDualFieldEditText et_dob;
	private TextView tv_validationErrorList;

	// lead guest ui elements
	private FTTDualFieldEditText et_email;
	private FTTDualFieldEditText et_phone;
	private FTTDualFieldEditText et_address1;
	private FTTDualFieldEditText et_address2;
	private FTTDualFieldEditText et_city;
	private FTTDualFieldEditText et_state;
	private FTTDualFieldEditText et_postalCode;
	private FTTCountryPicker spn_country;
	private LinearLayout callUsLayout;
	private ScrollView billingScrollView;
	private CheckBox cb_billingAddressSame;

	// ui control
	private boolean needUIElementsInitialized = true;

	// the guest we are populating
	Guest currentGuest = null;
	boolean useAddressForBilling = false;
	/**
	 * Snapshot of the billing fields taken in onStop so the next onResume can refill them; null
	 * means the billing fields are cleared and the country defaults on reload.
	 */
	Guest billingInfo = null;

	// date of birth picker
	private DatePickerDialog.OnDateSetListener dobListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "In GuestInfoFragment.onCreate");
		// Fields such as currentGuest and billingInfo survive a configuration change, but the
		// views are inflated again, so every view reference is re-bound in onActivityCreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the container argument is not used for layout parameters
		// here.
		this.view = View.inflate(getActivity(), R.layout.guest_info_fragment,
				null);

		Log.d(LOG_TAG, "In GuestInfoFragment.onCreateView");

		return this.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);

		// Set each time, so a retained instance uses the activity it is currently attached to.
		context = getActivity();

		Log.d(LOG_TAG, "In GuestInfoFragment.onActivityCreated");

		// Views must be bound before anything below or in onResume touches them.
		initializeUiElements();
		// On a retained instance currentGuest is still set and wins over the serialized copy; the
		// bundle is only read after a real process or fragment recreation.
		if (currentGuest == null && savedInstance != null)
			currentGuest = (Guest) savedInstance.getSerializable("guest");
		// Only builds a guest when none was retained or restored, so arguments never overwrite
		// edits in progress.
		getDataFromArgumentBundle();
	}

	private void updateBillingAddressFromUI() {
		if (currentGuest.isLeadGuest()) {
			if (cb_billingAddressSame.isChecked() == false) {
				billingInfo = getBillingInfo();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(LOG_TAG, "In GuestInfoFragment.onResume");
		// Runs on every resume because the views may be freshly inflated and must be refilled from
		// the model.
		updateUIFromCurrentGuest();

	}

	@Override
	public void onStop() {
		super.onStop();
		// The guest is refreshed first because getBillingInfo copies name, email, birth date and
		// gender from currentGuest rather than from the views.
		updateCurrentGuestFromUI();
		// Returns null when the "same address" box is checked, which makes the next reload clear
		// the billing fields.
		billingInfo = getBillingInfo();
		Log.d(LOG_TAG, "In GuestInfoFragment.onStop");
	}

	@Override
	public void onDestroyView() {
		// Dismissing fires the dismiss listener, which also clears dobPicker; the explicit null
		// covers a picker that was not showing.
		if (dobPicker != null)
			dobPicker.dismiss();
		dobPicker = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		Log.d(LOG_TAG, "In GuestInfoFragment.onSaveInstanceState");

		// save our guest, if we have one
		if (currentGuest != null) {
			// Pulls the latest edits in first so the serialized guest matches what is on screen.
			updateCurrentGuestFromUI();
			savedState.putSerializable("guest", currentGuest);
			Log.d(LOG_TAG, "currentGuest saved");
		}
	}

	/**
	 * Shows each validation error on its own line in the dedicated text view.
	 */
	public void showErrorList(ValidationErrorList errorList) {
		tv_validationErrorList.setText(errorList.toMultilineString());
		tv_validationErrorList.setVisibility(View.VISIBLE);
	}

	public void hideErrorList() {
		tv_validationErrorList.setText("");
		tv_validationErrorList.setVisibility(View.GONE);
	}

	private void getSavedInfoAboutThisGuest(Bundle savedState) {
		Log.d(LOG_TAG, "In GuestInfoFragment.getSavedInfoAboutThisGuest");

		Log.d(LOG_TAG,
				"we appear to have a saved guest instance state, will reuse it");

		// log the keys listed in the saved bundle
		ArrayList<String> keyList = new ArrayList<String>(savedState.keySet());

		Log.d(LOG_TAG, "keys in the saved guest are: " + keyList.toString());

		// pull the info out of it
		getDataFromBundle(savedState);
	}

	private void getDataFromArgumentBundle() {
		Log.d(LOG_TAG, "In GuestInfoFragment.getDataFromArgumentBundle");
		Bundle bundle = getArguments();
		getDataFromBundle(bundle);
	}

	/**
	 * Does nothing but log when currentGuest already exists; otherwise it expects the argument
	 * bundle to describe the guest.
	 */
	private void getDataFromBundle(Bundle bundle) {
		Log.d(LOG_TAG, "In GuestInfoFragment.getDataFromArgumentBundle");

		if (currentGuest != null) {
			// already have data
			Log.d(LOG_TAG, "got currentGuest from bundle: "
					+ currentGuest.toString());
		} else {

			Log.d(LOG_TAG, "no saved guest found, will create new");

			// we may have an argument bundle
			if (bundle != null) {
				// A missing "leadGuest" key means an ordinary traveller.
				boolean leadGuest = bundle.getBoolean("leadGuest", false);
				if (leadGuest) {

					Member savedProfile = BIUtility.getSavedMemberProfile();

					// A lead guest is pre-filled from the saved member profile, with the birth
					// date and gender requirements taken from the arguments.
					currentGuest = Guest.getNewLeadGuest(savedProfile, bundle
							.getBoolean("requireBirthdate"), bundle
							.getBoolean("requireGender"));

					Log.e("DevTeam",
							"Checking gender: " + currentGuest.gender);
				} else {
					// Other travellers start blank and only carry the two requirement flags.
					currentGuest = new Guest();

					// make the guest
					currentGuest.setLeadGuest(leadGuest);
					currentGuest.doesRequireBirthdate = bundle
							.getBoolean("requireBirthdate");
					currentGuest.doesRequireGender = bundle
							.getBoolean("requireGender");
				}

				// handle any child info
				if (bundle.containsKey("flightChildAge")) {

					// A child passenger is marked as such and gets its age and lap flag from the
					// search data.
					SearchFlightChild flightChildInfo = (SearchFlightChild) bundle
							.getSerializable("flightChildAge");
					currentGuest.isChild = true;
					currentGuest.age = flightChildInfo.age;
					currentGuest.lap = flightChildInfo.lap;
				}
			}
		}

		Log.d(LOG_TAG, "currentGuest from bundle: " + currentGuest.toString());
	}

	private void updateUIFromCurrentGuest() {
		Log.d(LOG_TAG,
				String.format(
						"In GuestInfoFragment.updateUIFromCurrentGuest, isLeadGuest = %b",
						currentGuest.isLeadGuest()));

		loadCommonUIElements();

		if (currentGuest.isLeadGuest()) {
			useAddressForBilling = true;
			loadLeadGuestUiElements();

		} else {
			hideLeadGuestUiElements();
		}
	}

	private void updateCurrentGuestFromUI() {
		Log.d(LOG_TAG, "In GuestInfoFragment.updateCurrentGuestFromUI");

		// Names are trimmed so surrounding spaces never reach the model.
		currentGuest.firstName = et_firstName.getTxtSecondaryText().trim();
		currentGuest.lastName = et_lastName.getTxtSecondaryText().trim();
		currentGuest.middleName = et_middleName.getTxtSecondaryText().trim();
		// Set for every guest, but the checkbox is hidden for non-lead guests, so for them it
		// reflects whatever state that hidden box holds.
		currentGuest.isBillingAddress = !cb_billingAddressSame.isChecked();
		if (currentGuest.isLeadGuest()) {

			// Any exception is logged and reported; fields after the failing one keep their
			// previous values.
			try {
				currentGuest.address1 = et_address1.getTxtSecondaryText()
						.trim();
				currentGuest.address2 = et_address2.getTxtSecondaryText()
						.trim();
				currentGuest.city = et_city.getTxtSecondaryText().trim();
				currentGuest.state = et_state.getTxtSecondaryText().trim();
				// The picker shows country names while the guest stores a code, so the name is
				// converted here and converted back in loadLeadGuestUiElements.
				currentGuest.country = CountryMap.getCountryCodeFromName(
						getActivity(), spn_country.getSelectedCountry());
				currentGuest.postal = et_postalCode.getTxtSecondaryText()
						.trim();
				currentGuest.email = et_email.getTxtSecondaryText().trim();
				currentGuest.phone = et_phone.getTxtSecondaryText().trim();

			} catch (Exception e) {
				Log.e(LOG_TAG, "exception pulling lead guest data from ui", e);
				ErrorDialog.GACrashRecord(getActivity(), e);
			}
		}

		// The picker exists only while the date dialog is open; otherwise the values set by
		// dobListener are kept.
		if (currentGuest.doesRequireBirthdate && dobPicker != null) {

			currentGuest.dobYear = dobPicker.getDatePicker().getYear();
			// DatePicker months are zero-based and the guest stores them one-based: March reads as
			// 2 and is saved as 3.
			currentGuest.dobMonth = dobPicker.getDatePicker().getMonth() + 1;
			currentGuest.dobDay = dobPicker.getDatePicker().getDayOfMonth();
		}

		if (currentGuest.doesRequireGender) {
			// Whenever the male button is not checked, including when neither is, the female label
			// is stored.
			if (rb_male.isChecked()) {
				currentGuest.gender = getString(R.string.guest_male_label);
			} else {
				currentGuest.gender = getString(R.string.guest_female_label);
			}
		}
	}

	private void loadLeadGuestUiElements() {
		Log.d(LOG_TAG,
				"In GuestInfoFragment.loadLeadGuestUiElements " + currentGuest);

		// set up the field values
		et_email.setSecondaryText(currentGuest.email);
		// A logged-in user's email comes from the profile and cannot be changed here.
		if (BIUtility.isUserLoggedIn()) {
			et_email.disableEdit();
		}

		try {
			// Compared with the member male label; any other value selects the female button. An
			// exception here, for example from a null gender, is reported and the remaining fields
			// still load.
			if (currentGuest.gender.equalsIgnoreCase(getString(
					R.string.member_male_label)))

			{
				rb_male.setChecked(true);
				rb_female.setChecked(false);
			} else {
				rb_male.setChecked(false);
				rb_female.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorDialog.GACrashRecord(getActivity(), e);
		}

		et_phone.setSecondaryText(currentGuest.phone);
		et_address1.setSecondaryText(currentGuest.address1);
		et_address2.setSecondaryText(currentGuest.address2);
		et_city.setSecondaryText(currentGuest.city);
		et_state.setSecondaryText(currentGuest.state);
		et_postalCode.setSecondaryText(currentGuest.postal);

		// One adapter feeds both the main and the billing country pickers, so both list countries
		// in the same order and share indices.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item,
				CountryMap.getCountryList(getActivity()));
		spn_country.setAdapter(adapter);
		int countryMapIndex = CountryMap.getIndexFromCountryCode(context,
				currentGuest.country);

		spn_country.setSelection(countryMapIndex, false);

		// Billing views are looked up on each use instead of being kept in fields.
		FTTCountryPicker billingCountry = (FTTCountryPicker) this.getView()
				.findViewById(R.id.billing_country);

		billingCountry.setAdapter(adapter);

		if (billingInfo == null) {
			// no billing info yet, start from empty billing fields
			resetBillingInfo();
		} else {
			// if there is billing info, make sure to fill it in
			Log.d(LOG_TAG, "reload from current billing guest");
			loadBillingInfoFromGuest(adapter);
		}

		// Checked means the billing address is the guest's own address; setting it also fires the
		// checkbox listener, which shows or hides the billing section.
		cb_billingAddressSame
				.setChecked(!currentGuest.isBillingAddress ? true : false);

	}

	private void resetBillingInfo() {
		// clear the billing fields and default the country to the US
		FTTCountryPicker billingCountry = (FTTCountryPicker) this.getView()
				.findViewById(R.id.billing_country);
		// Indexes into the same country list the shared adapter uses.
		billingCountry.setSelection(CountryMap.US_INDEX, false);

		FTTDualFieldEditText textView = (FTTDualFieldEditText) this.getView()
				.findViewById(R.id.billing_phone);
		textView.setSecondaryText("");

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_address1);
		textView.setSecondaryText("");

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_address2);
		textView.setSecondaryText("");

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_city);
		textView.setSecondaryText("");

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_state);
		textView.setSecondaryText("");

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_postalcode);
		textView.setSecondaryText("");
	}

	/**
	 * Mirrors getBillingInfo field by field, so both must change together if billing fields are
	 * added.
	 */
	private void loadBillingInfoFromGuest(ArrayAdapter<String> adapter) {
		FTTDualFieldEditText textView = (FTTDualFieldEditText) this.getView()
				.findViewById(R.id.billing_phone);
		textView.setSecondaryText(billingInfo.phone);

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_address1);
		textView.setSecondaryText(billingInfo.address1);

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_address2);
		textView.setSecondaryText(billingInfo.address2);

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_city);
		textView.setSecondaryText(billingInfo.city);

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_state);
		textView.setSecondaryText(billingInfo.state);

		textView = (FTTDualFieldEditText) this.getView().findViewById(
				R.id.billing_postalcode);
		textView.setSecondaryText(billingInfo.postal);

		FTTCountryPicker billingCountry = (FTTCountryPicker) this.getView()
				.findViewById(R.id.billing_country);

		// The stored country code is mapped back to a list index for the picker.
		billingCountry.setSelection(CountryMap.getIndexFromCountryCode(context,
				billingInfo.country), false);
	}

	/**
	 * Non-lead guests keep only the name, gender and birth date fields.
	 */
	private void hideLeadGuestUiElements() {
		Log.d(LOG_TAG, "In GuestInfoFragment.hideLeadGuestUiElements");

		et_email.setVisibility(View.GONE);
		et_phone.setVisibility(View.GONE);
		et_address1.setVisibility(View.GONE);
		et_address2.setVisibility(View.GONE);
		et_city.setVisibility(View.GONE);
		et_state.setVisibility(View.GONE);
		et_postalCode.setVisibility(View.GONE);
		cb_billingAddressSame.setVisibility(View.GONE);

		spn_country.setVisibility(View.GONE);
	}

	private void loadCommonUIElements() {
		Log.d(LOG_TAG, "In GuestInfoFragment.loadCommonUIElements with "
				+ currentGuest.toString());

		et_firstName.setSecondaryText(currentGuest.firstName);
		et_middleName.setSecondaryText(currentGuest.middleName);
		et_lastName.setSecondaryText(currentGuest.lastName);

		if (currentGuest.doesRequireGender) {
			// The listener keeps currentGuest.gender current as soon as the selection changes, not
			// only when the views are read back.
			rg_gender
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

							if (checkedId == R.id.rb_booking_male) {
								currentGuest.gender = getString(R.string.guest_male_label);

							} else {
								currentGuest.gender = getString(R.string.guest_female_label);

							}
						}
					});
		} else {
			// Guests that need no gender never show the gender row, so their gender value is left
			// untouched.
			ll_gender.setVisibility(View.GONE);
		}

		if (currentGuest.doesRequireBirthdate) {
			et_dob.setSecondaryText(currentGuest.getFormattedBirthDate());
			// Tapping the field opens the date dialog through textFieldListener instead of
			// allowing free typing.
			et_dob.setOnClickListener(textFieldListener);
			et_dob.setVisibility(View.VISIBLE);
		} else {
			et_dob.setVisibility(View.GONE);
		}
	}

	private void initializeUiElements() {
		Log.d(LOG_TAG, "In GuestInfoFragment.initializeUiElements");

		tv_validationErrorList = (TextView) view
				.findViewById(R.id.tv_validationErrorList);

		// common ui
		et_firstName = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_firstname);
		et_middleName = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_middlename);
		et_lastName = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_lastname);

		ll_gender = (LinearLayout) view.findViewById(R.id.ll_gender);
		rg_gender = (RadioGroup) view.findViewById(R.id.rg_booking_gender);
		rb_male = (RadioButton) view.findViewById(R.id.rb_booking_male);
		rb_female = (RadioButton) view.findViewById(R.id.rb_booking_female);
		et_dob = (FTTDualFieldEditText) view.findViewById(R.id.booking_dob);

		// Writes the chosen date straight into the guest and refreshes the field, using the same
		// zero-to-one-based month shift as updateCurrentGuestFromUI.
		dobListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				currentGuest.dobYear = year;
				currentGuest.dobMonth = monthOfYear + 1;
				currentGuest.dobDay = dayOfMonth;

				// update the ui element
				et_dob.setSecondaryText(currentGuest.getFormattedBirthDate());
			}
		};

		// lead guest ui
		et_email = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_email);
		et_phone = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_phone);
		et_address1 = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_address1);
		et_address2 = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_address2);
		et_city = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_city);
		et_state = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_state);
		et_postalCode = (FTTDualFieldEditText) view
				.findViewById(R.id.booking_postalcode);
		spn_country = (FTTCountryPicker) view
				.findViewById(R.id.booking_country);
		callUsLayout = (LinearLayout) view.findViewById(R.id.billing_layout);
		billingScrollView = (ScrollView) view
				.findViewById(R.id.billing_scroll_view);
		cb_billingAddressSame = (CheckBox) view
				.findViewById(R.id.cb_billingAddressSame);

		cb_billingAddressSame
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Checked hides the billing section and scrolls up; unchecked shows it
							// and scrolls down so the new fields are in view.
							callUsLayout.setVisibility(View.GONE);
							billingScrollView.scrollTo(0, billingScrollView
									.getTop());
							// For a lead guest, checked gives false and unchecked gives true; for
							// other guests the result is reversed.
							currentGuest.isBillingAddress = (!currentGuest
									.isLeadGuest()) ? true : false;
						} else {

							callUsLayout.setVisibility(View.VISIBLE);
							billingScrollView.scrollTo(0, billingScrollView
									.getBottom());
							currentGuest.isBillingAddress = (!currentGuest
									.isLeadGuest()) ? false : true;
						}
					}
				});

	}

	public View.OnClickListener textFieldListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; only the birth date field is handled.
			switch (v.getId()) {
			case R.id.booking_dob:

				// The dialog is built from the guest's stored date, so later taps keep the last
				// picked date.
				if (dobPicker == null) {
					// Built lazily from the guest's current date, so a reopened dialog starts at
					// the last chosen value.
					createDateOfBirthPicker();
				}
				// Prevents showing the same dialog twice on repeated taps.
				if (!dobPicker.isShowing()) {
					dobPicker.show();
				}
				break;
			}
		}
	};

	private void createDateOfBirthPicker() {
		int year, month, day;
		if (currentGuest.birthDateIsSet()) {
			year = currentGuest.dobYear;
			// Converts the stored one-based month back to the picker's zero-based form: a stored 3
			// opens on March.
			month = currentGuest.dobMonth - 1;
			day = currentGuest.dobDay;
		} else {
			// With no stored birth date the dialog opens on a fixed default date.
			year = 1993;
			month = 0;
			day = 1;
		}

		dobPicker = new DatePickerDialog(context, dobListener, year, month, day);
		// Only the spinner-style fields are shown, not the calendar grid.
		dobPicker.getDatePicker().setCalendarViewShown(false);
		dobPicker.setTitle(context.getString(R.string.select_date_of_birth_label));
		dobPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only clears the field when this dialog is still the current one, so a late
				// dismissal of an older dialog never drops a newer picker.
				if (dobPicker == dialog)
					dobPicker = null;
			}
		});
	}

	/**
	 * Reads the views first so the caller always gets the current edits.
	 */
	public Guest getGuestInfo() {
		Log.d(LOG_TAG, "In GuestInfoFragment.getGuestInfo");

		updateCurrentGuestFromUI();
		return currentGuest;
	}

	/**
	 * Returns null when the billing address matches the guest's own address; otherwise it builds a
	 * separate lead guest holding the billing fields.
	 */
	public Guest getBillingInfo() {

		Guest g = null;

		if (!cb_billingAddressSame.isChecked()) {

			g = Guest.getNewLeadGuest(null, currentGuest.doesRequireBirthdate,
					currentGuest.doesRequireGender);

			// Identity fields come from currentGuest as last read from the views, so call
			// updateCurrentGuestFromUI first if edits may be newer.
			g.firstName = currentGuest.firstName;
			g.lastName = currentGuest.lastName;
			g.email = currentGuest.email;

			g.dobDay = currentGuest.dobDay;
			g.dobMonth = currentGuest.dobMonth;
			g.dobYear = currentGuest.dobYear;

			g.gender = currentGuest.gender;

			FTTDualFieldEditText textView = (FTTDualFieldEditText) this
					.getView().findViewById(R.id.billing_phone);
			// Unlike the main address fields, billing values are stored without trimming.
			g.phone = textView.getTxtSecondaryText();

			textView = (FTTDualFieldEditText) this.getView().findViewById(
					R.id.billing_address1);
			g.address1 = textView.getTxtSecondaryText();

			textView = (FTTDualFieldEditText) this.getView().findViewById(
					R.id.billing_address2);
			g.address2 = textView.getTxtSecondaryText();

			textView = (FTTDualFieldEditText) this.getView().findViewById(
					R.id.billing_city);
			g.city = textView.getTxtSecondaryText();

			textView = (FTTDualFieldEditText) this.getView().findViewById(
					R.id.billing_state);
			g.state = textView.getTxtSecondaryText();

			textView = (FTTDualFieldEditText) this.getView().findViewById(
					R.id.billing_postalcode);
			g.postal = textView.getTxtSecondaryText();

			FTTCountryPicker countryPicker = (FTTCountryPicker) this.getView()
					.findViewById(R.id.billing_country);
			g.country = CountryMap.getCountryCodeFromName(context,
					countryPicker.getSelectedCountry());

			g.isBillingAddress = true;
		}

		return g;
	}
}
