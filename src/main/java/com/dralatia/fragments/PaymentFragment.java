/*
 * Shows the payment step of a booking: totals with coupon rows, terms sections, and inputs for
 * card type, number, CSC and expiry. It hands a checked card to the host activity. setupUi starts
 * a payment options task whose issuer list fills the card type spinner through processResponse.
 * Coupon codes typed into PromoDialogFragment go through an add-to-itinerary task whose updated
 * itinerary comes back through processItineraryObject, and both tasks report failures to onError.
 * The fragment is retained across rotation, so itinerary, rate, task and the card inputs saved in
 * onPause are put back in onResume.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.ConfirmationActivity;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.PaymentOptions;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.booking.Coupon;
import com.dralatia.data.booking.CreditCard;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.data.booking.ItineraryRate;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.helpers.FourDigitCardFormatWatcher;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the callback for both REST tasks and as the click listener for every tappable view
 * wired up in initializeUiElements.
 */
public class PaymentFragment extends Fragment implements FTTRestAPI.PaymentOptionsCallback,
					FTTRestAPI.AddToItineraryCallback, View.OnClickListener{

	private static final String LOG_TAG = "FTTRestAPI";

	/**
	 * Maps issuer codes from the payment options response to spinner labels; processResponse shows
	 * any code that has no entry here as the raw code.
	 */
	private Map<String, String> PAYMENT_OPTIONS = new HashMap<String, String>(){
		{
			put("AX", "American Express");
			put("DS", "Discover");
			put("CA", "MasterCard");
			put("VI", "Visa");
		}
	};

	//user interface
	Activity callingActivity;
	LinearLayout ll_payment_main_layout,cpnLayout;
    TextView tv_total,tv_subtotal,tv_taxesFees, tv_ccType, tv_ccNumber, tv_csc, tv_expiration,promoCode, tv_payment_error_list;
    LinearLayout ll_cardType, ll_ccExpirationDate;
    RelativeLayout rl_payment_hotel_terms,rl_payment_hotel_check_in_out,rl_payment_airline_terms,rl_payment_car_terms,rl_payment_bookit_terms;
    Spinner spn_cardType;
    CheckBox cb_terms_agree;
    WebView wv_baggage_fees, wv_fine_print;
    Button btn_bookit;
    ArrayAdapter<String>  cardSpinnerAdapter;
    ProgressDialog loadingDialog;

    //other
    Itinerary itinerary;
    ItineraryRate rate;
    float total;
    String ccNumber;
    String ccCscCode;

    /**
     * Set only by onCardExpirationDateSet, as month 1 to 12 and the full year; until a date is
     * picked both stay 0 and bookIt still passes them to the CreditCard.
     */
    int ccExpirationMonth,ccExpirationYear;
    DatePickerDialog datePickerDialog;

    //to save state on rotate
    private String csc;
    private int cardIntType;
    private String expiration;

    //async task
    FTTRestAPI.PaymentOptionsTask task;

    //callbacks
    DisplayTermsCallback displayTermsCallback;
    CompleteBookingCallback completeBookingCallback;

    //callback interfaces implemented by the containing activity
    public interface DisplayTermsCallback{
		public void displayTerms(Itinerary.TypeOfTerms type);
	}

    public interface CompleteBookingCallback{
    	public void completeBooking(ArrayList<CreditCard> cardList);
    }
    @Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.cpn_code:
				PromoDialogFragment promoDialog = new PromoDialogFragment();
				// The listener passed here lives only in the dialog's field. On Apply it shows the
				// progress dialog and sends itinerary id, coupon path, saved search id and the
				// trimmed code to AddToItineraryTask, whose result arrives in
				// processItineraryObject.
				DialogFragment cpnDialog = PromoDialogFragment.newInstance(new PromoDialogFragment.PromoClickListener() {
					@Override
					public void onApplyPromoClick(String cpnValue) {
						loadingDialog.setMessage("Applying Coupon Code");
						loadingDialog.show();
						HashMap<String, String> param = new HashMap<String, String>(4);
						param.put("itineraryId", itinerary.id);
						param.put("coupon", "/coupon");
						String searchId = GlobelPrefGetterSetter.getSearchId(getActivity());
						param.put("search", searchId);
						param.put("couponCode", cpnValue.trim());
						new FTTRestAPI.AddToItineraryTask(PaymentFragment.this).execute(param);
					}
				});
				cpnDialog.show(getFragmentManager(), "dialog");
				break;
			case R.id.btn_bookit:
				bookIt();
				break;
			case R.id.ll_booking_cc_type:
				spn_cardType.performClick();
				break;
			case R.id.ll_booking_cc_expiration:
				datePickerDialog.show();
				break;
			case R.id.rl_payment_hotel_terms:
				displayHotelTerms();
				break;
			case R.id.rl_payment_airline_terms:
				displayAirlineTerms();
				break;
			case R.id.rl_payment_car_terms:
				displayCarTerms();
				break;
			case R.id.rl_payment_bookit_terms:
				displayBookitTerms();
				break;
			case R.id.cb_terms_agree:
				// Shows or hides the terms error as soon as the box is toggled; bookIt checks the
				// box again on its own.
				if(cb_terms_agree.isChecked())
					tv_payment_error_list.setVisibility(View.GONE);
				else{
					tv_payment_error_list.setText(callingActivity.getString(R.string.error_need_to_agree_to_terms));
					tv_payment_error_list.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/* Callback for AddToItineraryTask*/
	@Override
	public void processItineraryObject(Itinerary _itinerary){
		this.itinerary = _itinerary;
		rate = _itinerary.rates;
		loadingDialog.cancel();
		Toast toast = Toast.makeText(getActivity(), "Coupon Applied", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		updateUIRate();
	}

    public PaymentFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Keeps this instance and its fields across rotation, which is why onViewCreated only
    	// reads the arguments when itinerary is still null.
    	setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(LOG_TAG, "In PaymentFragment.onCreateView");
        return inflater.inflate(R.layout.payment_fragment, container, false);
    }

    @Override
	public void onAttach(Activity activity){
    	Log.d(LOG_TAG, "In PaymentFragment.onAttach");
		super.onAttach(activity);
		// Kept because initializeUiElements finds most views through the activity rather than
		// through this fragment's view.
		callingActivity = activity;
		try{
			completeBookingCallback = (CompleteBookingCallback) activity;
			displayTermsCallback = (DisplayTermsCallback) activity;
		} catch(ClassCastException e){
			//received if the calling activity does not implement the required interfaces
            Log.e(LOG_TAG, "containing activity is not implementing one of the required callback methods", e);
    		// Fails attachment at once so neither callback field can be null later.
    		throw new ClassCastException(activity.toString() + " must implement CompleteBookingCallback and DisplayTermsCallback");
		}
	}

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);

        // Views must be found before setupUi and updateUIRate write to them, and
        // extractDataFromBundle must set itinerary and rate before setupUi reads them.
        initializeUiElements();
        if(itinerary == null)
	        extractDataFromBundle();
        setupUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	Log.d(LOG_TAG, "In PaymentFragment.onActivityCreated");
    	super.onActivityCreated( savedInstanceState );
    }

    /**
     * Not cancelable, so the spinner stays until a callback or onPause closes it.
     */
    private void setLoadingDialog(){
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("Loading ...");
		loadingDialog.setCancelable(false);
	}

    @Override
    public void onPause(){
    	super.onPause();
		// Saves the typed CSC, the expiry text and the spinner position so onResume can restore
		// them on the new views.
		csc = tv_csc.getText().toString();
		expiration = tv_expiration.getText().toString();
		cardIntType = spn_cardType.getSelectedItemPosition();
    	// Unhooks the running task from the paused fragment; onResume attaches it again and
    	// reshows the dialog that is dismissed just below.
    	if(task != null && task.isRunning)
    		task.detach();
    	if(loadingDialog != null && loadingDialog.isShowing()){
    		loadingDialog.dismiss();
    	}
    }

    @Override
	public void onResume(){
		Log.d(LOG_TAG, "In PaymentFragment.onResume");
		super.onResume();
		if(task != null && task.isRunning){
			task.attach(this);
			loadingDialog.setMessage("Loading ...");
			loadingDialog.show();
		}
		// Restores the saved inputs. The adapter is the one built by processResponse, so before
		// that response arrives the spinner has no items to select.
		tv_csc.setText(csc);
		tv_expiration.setText(expiration);
		spn_cardType.setAdapter(cardSpinnerAdapter);
		spn_cardType.setSelection(cardIntType, true);
	}

	@Override
    public void onStart(){
    	Log.d(LOG_TAG, "In PaymentFragment.onStart");
    	super.onStart();
    }

	/**
	 * Fills the three price labels, then rebuilds the coupon rows. The subtotal must be set first
	 * because each createCouponRate call reads the subtotal label and writes it back.
	 */
	private void updateUIRate(){
		tv_total.setText(rate.getDisplayTotal());
		tv_subtotal.setText(rate.getDisplaySubTotal());
		tv_taxesFees.setText(rate.getDisplayTaxesAndFees());

		if(rate.coupons != null && rate.coupons.size() > 0){
			cpnLayout.setVisibility(View.VISIBLE);
            // Clearing first stops rows from piling up when updateUIRate runs again after another
            // coupon is applied.
            cpnLayout.removeAllViews();
            for(Coupon c : rate.coupons){
                View v = createCouponRate(c);
                cpnLayout.addView(v);
            }
		}else{
			// With no coupons the rows are hidden, and the subtotal shows the rate's value
			// unchanged.
			cpnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one horizontal row with the coupon name on the left and its discount on the right,
	 * and adjusts the subtotal label as a side effect.
	 */
	private View createCouponRate(Coupon c) {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(layoutParams);

		TextView label = new TextView(getActivity());
		// Width 0 with weight 1 lets the label take the spare width, which pushes the value view
		// to the right edge.
		LinearLayout.LayoutParams tlayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		label.setLayoutParams(tlayoutParams);
		label.setText(c.display);
		ll.addView(label);

        TextView value = new TextView(getActivity());
        value.setText(rate.getDisplayCoupon(c.discount.USD));
        // Turns the discount "-$12.50" into 12.50 and the subtotal "$100.00" into 100. The
        // subtotal label then shows their sum as "$112.5". Each coupon row adds its discount to
        // the label's current value. A parse failure counts that part as 0.
        String disStr = rate.getDisplayCoupon(c.discount.USD).replace("-$", "").replace(",", "");
        double discount = 0;
        try{
           discount = Double.parseDouble(disStr);
        }catch(Exception e){e.printStackTrace();}
        String subTotalStr = tv_subtotal.getText().toString().replace("$","").replace(",","");
        double subTotal = 0;
        try{
            subTotal = Double.parseDouble(subTotalStr);
        }catch(Exception e){e.printStackTrace();}
        tv_subtotal.setText("$"+(float)(discount+subTotal));
        value.setGravity(Gravity.RIGHT);
        ll.addView(value);
        return ll;
    }

	/**
	 * Finds the payment views in the activity's window, except the coupon link, which comes from
	 * this fragment's view. It also wires their listeners, the card type handler and the expiry
	 * date picker, so it must run after the view exists.
	 */
	private void initializeUiElements(){
    	Log.d(LOG_TAG, "In PaymentFragment.initializeUiElements");
    	ll_payment_main_layout = (LinearLayout) callingActivity.findViewById(R.id.ll_payment_main_layout);

        cpnLayout = (LinearLayout) callingActivity.findViewById(R.id.cpnLayout);
        tv_total = (TextView) callingActivity.findViewById(R.id.tv_booking_billing_total);
		tv_subtotal = (TextView) callingActivity.findViewById(R.id.tv_booking_billing_subtotal);
		tv_taxesFees = (TextView) callingActivity.findViewById(R.id.tv_booking_billing_taxes_fees);
		wv_baggage_fees = (WebView) callingActivity.findViewById(R.id.wv_baggage_fees);

        tv_ccType = (TextView) callingActivity.findViewById(R.id.tv_booking_cc_type);
        spn_cardType = (Spinner) callingActivity.findViewById(R.id.spn_booking_cc_type);
        spn_cardType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cardType = adapterView.getSelectedItem().toString();
                tv_ccType.setText(cardType);
                // Keeps the typed CSC, then sets its length limit. American Express allows 4
                // digits and all other types allow 3. The check compares display names, so it
                // depends on the "AX" entry in PAYMENT_OPTIONS.
                tv_csc.setText(tv_csc.getText());
                if(cardType.equals("American Express")){
                    tv_csc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4){}});
                }else{
                    tv_csc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3){}});
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ll_cardType = (LinearLayout) callingActivity.findViewById(R.id.ll_booking_cc_type);
        ll_cardType.setOnClickListener(this);

		tv_ccNumber = (TextView) callingActivity.findViewById(R.id.tv_booking_cc_number);
		// The watcher formats the number as it is typed; bookIt strips all spaces before building
		// the card.
		tv_ccNumber.addTextChangedListener(new FourDigitCardFormatWatcher());

    //wire-up datepickerDialog
        Calendar startOfNextYear = CalendarHelper.getStartOfNextCalendarYear();
        // The picker opens at the start of next calendar year, and only its date spinners are
        // shown because the calendar view is hidden.
        datePickerDialog = new DatePickerDialog(callingActivity, onCardExpirationDateSet,startOfNextYear.get(Calendar.YEAR), startOfNextYear.get(Calendar.MONTH),
                                        startOfNextYear.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.getDatePicker().setCalendarViewShown(false);

        tv_expiration = (TextView) callingActivity.findViewById(R.id.tv_booking_cc_expiration);
        ll_ccExpirationDate = (LinearLayout) callingActivity.findViewById(R.id.ll_booking_cc_expiration);
        ll_ccExpirationDate.setOnClickListener(this);

        tv_csc = (TextView) callingActivity.findViewById(R.id.tv_booking_cc_csc);

        wv_fine_print = (WebView) callingActivity.findViewById(R.id.wv_fine_print);

        rl_payment_hotel_terms = (RelativeLayout) callingActivity.findViewById(R.id.rl_payment_hotel_terms);
        rl_payment_hotel_terms.setOnClickListener(this);
        rl_payment_hotel_check_in_out = (RelativeLayout) callingActivity.findViewById(R.id.hotel_check_in_out);

        rl_payment_airline_terms = (RelativeLayout) callingActivity.findViewById(R.id.rl_payment_airline_terms);
        rl_payment_airline_terms.setOnClickListener(this);

        rl_payment_car_terms = (RelativeLayout) callingActivity.findViewById(R.id.rl_payment_car_terms);
        rl_payment_car_terms.setOnClickListener(this);

        rl_payment_bookit_terms = (RelativeLayout) callingActivity.findViewById(R.id.rl_payment_bookit_terms);
        rl_payment_bookit_terms.setOnClickListener(this);

        cb_terms_agree = (CheckBox) callingActivity.findViewById(R.id.cb_terms_agree);
        cb_terms_agree.setOnClickListener(this);

        tv_payment_error_list = (TextView) callingActivity.findViewById(R.id.tv_payment_error_list);

        btn_bookit = (Button) callingActivity.findViewById(R.id.btn_bookit);
        btn_bookit.setOnClickListener(this);

        promoCode = (TextView)getView().findViewById(R.id.cpn_code);
        promoCode.setOnClickListener(this);
    }

    private void extractDataFromBundle(){
    	Log.d(LOG_TAG, "In PaymentFragment.extractDataFromBundle");
        // Reads the itinerary passed in the arguments and takes its rate; when none was passed, an
        // error alert is shown that returns the user to the home screen.
        itinerary = (Itinerary) getArguments().get("itinerary");

        if(itinerary != null){
        	rate = itinerary.rates;
        }else{
        	ConfirmationActivity.showErrorAlertAndReturnToHome(callingActivity, "Unrecoverable Error",
                    "no itinerary passed to PaymentFragment");
        }
    }

    /**
     * Creates the progress dialog and starts the payment options request for this itinerary, then
     * shows only the fee, terms and check-in sections that match what the itinerary contains.
     */
    private void setupUi(){
    	Log.d(LOG_TAG, "In PaymentFragment.setupUi");
		setLoadingDialog();
		task = new FTTRestAPI.PaymentOptionsTask(this);
		task.execute(itinerary.id);
        updateUIRate();
        if(itinerary.doesIncludeAFlight()){
			// Baggage fees and fine print are HTML strings loaded straight into their web views.
			wv_baggage_fees.loadData(itinerary.getBaggageFees(), "text/html", "UTF-8");
			wv_baggage_fees.setVisibility(View.VISIBLE);
			wv_baggage_fees.bringToFront();
		}else{
			wv_baggage_fees.setVisibility(View.GONE);
		}

		wv_fine_print.loadData(itinerary.getFinePrintTerms(), "text/html", "UTF-8");
		wv_fine_print.setVisibility(View.VISIBLE);
		wv_fine_print.bringToFront();

        if(itinerary.doesIncludeAHotel()){
             rl_payment_hotel_terms.setVisibility(View.VISIBLE);
             rl_payment_hotel_check_in_out.setVisibility(View.VISIBLE);


             TextView check_time =(TextView)getView().findViewById(R.id.checkin_time);
             check_time.setText(itinerary.terms.get("hotelCheckIn")) ;

            TextView check_time1 =(TextView)getView().findViewById(R.id.checkout_time);
            check_time1.setText(itinerary.terms.get("hotelCheckOut"));
		}else{
			rl_payment_hotel_terms.setVisibility(View.GONE);
            rl_payment_hotel_check_in_out.setVisibility(View.GONE);
		}
		if(itinerary.doesIncludeAFlight()){
			rl_payment_airline_terms.setVisibility(View.VISIBLE);
		}else{
			rl_payment_airline_terms.setVisibility(View.GONE);
		}
		if(itinerary.doesIncludeACar()){
			rl_payment_car_terms.setVisibility(View.VISIBLE);
		}else{
			rl_payment_car_terms.setVisibility(View.GONE);
		}
        // The coupon link is hidden only for itineraries that have a flight and neither a car nor
        // a hotel.
        if(itinerary.doesIncludeAFlight() && !itinerary.doesIncludeACar() && !itinerary.doesIncludeAHotel()){
            promoCode.setVisibility(View.GONE);
        }
    }

    public DatePickerDialog.OnDateSetListener onCardExpirationDateSet = new DatePickerDialog.OnDateSetListener(){
        @Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			// DatePicker months start at 0, so picking monthOfYear 2 stores and shows month 3; the
			// day is ignored and the label reads month, a slash, then the year.
			ccExpirationMonth = monthOfYear + 1;
			ccExpirationYear = year;
			tv_expiration.setText(Integer.toString(ccExpirationMonth)+"/"+Integer.toString(ccExpirationYear));
		}
	};

	/**
	 * Each terms row asks the host activity to show the terms of its own type.
	 */
	private void displayHotelTerms(){
		displayTermsCallback.displayTerms(Itinerary.TypeOfTerms.HOTEL);
	}

	private void displayCarTerms(){
		displayTermsCallback.displayTerms(Itinerary.TypeOfTerms.CAR);
	}

	private void displayAirlineTerms(){
		displayTermsCallback.displayTerms(Itinerary.TypeOfTerms.AIRLINE);
	}

	private void displayBookitTerms(){
		displayTermsCallback.displayTerms(Itinerary.TypeOfTerms.BOOKIT);
	}

	/**
	 * Builds a CreditCard from the inputs and, if nothing fails, passes it to the host activity;
	 * otherwise it lists the errors under the form.
	 */
	public void bookIt(){
		Log.d(LOG_TAG, "In PaymentFragment.bookIt");
        ccNumber = tv_ccNumber.getText().toString().trim().replaceAll(" ","");
        ccCscCode = tv_csc.getText().toString().trim();
        // Takes the total from the displayed text, so "$1,234.50" becomes 1234.5; text that is
        // still not a number throws NumberFormatException here.
        float total = Float.parseFloat(rate.getDisplayTotal().replace("$", "").replace(",", ""));

        // An empty string is passed as the card type when the spinner has no selection.
        CreditCard card = new CreditCard(ccCscCode, ccExpirationMonth, ccExpirationYear, ccNumber,	spn_cardType.getSelectedItem() == null ? "" : spn_cardType.getSelectedItem().toString(), total);

        ValidationErrorList errorList = card.getValidationErrors();
        // The terms check is added to the card's own validation errors so all problems show
        // together.
        if(!cb_terms_agree.isChecked()){
        	errorList.add(callingActivity.getString(R.string.error_need_to_agree_to_terms));
        }
        if(errorList.isEmpty()){
	        tv_payment_error_list.setVisibility(View.GONE);

	        ArrayList<CreditCard> creditCards = new ArrayList<CreditCard>(1);
			creditCards.add(card);
			// The host gets a one-card list, and only when errorList is empty.
			completeBookingCallback.completeBooking(creditCards);
        }else{
            tv_payment_error_list.setText(errorList.toMultilineString());
            tv_payment_error_list.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void processResponse(PaymentOptions options) {
        // Builds the spinner items from the issuer codes, replacing known codes with display
        // names, then restores the saved position and closes the progress dialog.
        ArrayList<String> optionList = new ArrayList<String>();

        // A blank first item means position 0 stands for no card chosen, which is also
        // cardIntType's default.
        optionList.add("                 ");
        for(String option : options.data.issuers){
            String payOption = PAYMENT_OPTIONS.get(option);
            if(TextUtils.isEmpty(payOption)){
                optionList.add(option);
            }else{
                optionList.add(payOption);
            }
        }
        cardSpinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, optionList);
        spn_cardType.setAdapter(cardSpinnerAdapter);
        spn_cardType.setSelection(cardIntType, true);
        if(loadingDialog != null && loadingDialog.isShowing()){
     		loadingDialog.cancel();
     	}
    }

	@Override
	public void onError(final ErrorMessage errorMessage) {
		if(loadingDialog != null && loadingDialog.isShowing()){
		    loadingDialog.cancel();
		}
		ErrorDialog.showErrorAlert(getActivity(), errorMessage.message, new ErrorDialog.AfterError() {
			@Override
			public void afterError() {
				ErrorHelper.processFatalErrors(getActivity(), errorMessage.code);
			}
		});
	}
}
