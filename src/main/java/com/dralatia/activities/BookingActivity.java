package com.dralatia.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.SearchFlightChild;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.Voucher;
import com.dralatia.data.booking.CreditCard;
import com.dralatia.data.booking.Guest;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.data.members.Member;
import com.dralatia.fragments.GetItineraryFragment;
import com.dralatia.fragments.GuestInfoFragment;
import com.dralatia.fragments.PaymentFragment;
import com.dralatia.fragments.TermsFragment;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * This is the lazy initialization approach.
 * When the activity is created, it is devoid of any booking fragments (either guest or payment).
 * It launches the fragment to retrieve an itinerary when necessary. If it already has one, 
 * does not bother launching the itinerary fragment to retrieve it.
 * If it finds an itinerary, starts guest fragments, and so on.
 * 
 * simplified flow:
 * 
 * -restore the itinerary from savedInstanceState if there is one
 * -on resume, check for the itinerary in the intent
 * -if no itinerary and the itinerary fragment isn't running, run it to get one
 * -if we already have an itinerary
 * 		-check for a booking request already running
 * 			-if so, attach to that task and we'll get notified when it's done
 * 			-if not, and the fragments aren't prepared yet, set up the guest fragments
 * -once an itinerary arrives, check for user being logged in
 * -if not, launch BookingLoginActivity and wait for result
 *   -on OK, set up the booking fragments
 *   -on CANCELED, finish this activity
 */

/**
 * This activity is responsible for representing all the fragments involved in taking
 * booking data (guests, credit cards etc.) from the user.
 */
public class BookingActivity extends AbstractTCSearchActivity 
                                    implements GetItineraryFragment.OnGetItineraryListener, 
                                               PaymentFragment.CompleteBookingCallback, 
                                               PaymentFragment.DisplayTermsCallback,
                                               TermsFragment.DoneShowingTermsCallback,
                                               FTTRestAPI.BookItTripCallback {
    /**
     * Used twice: formatted with the form index as a fragment tag ("guest0", "guest1"), and as the
     * literal back stack name for guest and payment entries, which goBackOneStep matches to step
     * back one guest form.
     */
    private static final String GUEST_FRAGMENT_NAME_FORMAT = "guest%d";
    private static final String PAYMENT_FRAGMENT_NAME      = "payment";
    /**
     * Gives tags such as "terms-hotel"; terms entries go on the back stack under
     * PAYMENT_FRAGMENT_NAME instead.
     */
    private static final String TERMS_FRAGMENT_NAME_FORMAT = "terms-%s";
    private static final String LOG_TAG = "BookingActivity";
    
    Button btn_next;
    Button btn_prev;
    
    ProgressDialog                  bookingLoadingDialog;
    FTTRestAPI.BookItTripTask       bookItTripTask;

    /**
     * Matched in onActivityResult to recognise the BookingLoginActivity result.
     */
    private int LOGIN_REQUEST_CODE = 123; 
    
    //data for this activity
    Itinerary            itinerary;
    List<Guest>          guestList;
    private ProgressDialog itineraryProgressDialog = null;
    
    //fragments for this activity
    List<GuestInfoFragment> guestFragmentList;
    Fragment                paymentFragment;
    FragmentTransaction     fTransaction;
    /**
     * Position in the flow: 0 to guestFragmentList.size() - 1 on guest forms, size() on payment,
     * one more per terms screen. With 3 forms, payment is 3 and terms 4; goBackOneStep walks it
     * back down.
     */
    int                     guestIndex = 0;
    List<String>            fragmentHeaderList;
    
    /**
     * Set at the end of setupUi so onResume does not rebuild the forms and lose what was entered.
     */
    boolean allFragmentsArePrepared = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "In BookingActivity.onCreate");
        // Only the itinerary survives recreation; guest forms are rebuilt empty and guestIndex
        // restarts at 0.
        if(savedInstanceState != null ){
            Log.d( LOG_TAG, "returning here, will get data from savedInstanceState");
            extractDataFromBundle(savedInstanceState);
            setupUi();
        }
    }
    
    protected void onResume() {
        super.onResume();
        Log.d( LOG_TAG, String.format("In BookingActivity.onResume, guestIndex = %d", guestIndex));
        
        
        //if we don't have an itinerary, start the GetItineraryFragment to fetch one.
        itinerary = (Itinerary) getIntent().getSerializableExtra("itinerary");

        // Skipped while GetItineraryFragment.isRunning is set, so a resume during a fetch does not
        // start a second one.
        if(itinerary == null && !GetItineraryFragment.isRunning){
            Log.d( LOG_TAG, "Don't have our itinerary yet, about to start the fragment to get it");
            startFragmentToGetItinerary();
        }
        else if (itinerary != null) {
            //if we already have an itinerary, but are still running the booking task
            //then we need to make a new progress dialog and attach to the task so that it will fire its
            //handlers when the asynctask completes
            Log.d( LOG_TAG, "We already have an itinerary");
            // onPause dismissed the old dialog and detached the task, so both are restored here.
            if(bookItTripTask != null &&bookItTripTask.isRunning ){
                Log.d( LOG_TAG, "booking loginTask is running, we'll wait for it to finish and see you on the other side");
                createBookingLoadingDialog();
                bookingLoadingDialog.show();
                bookItTripTask.attach(this);
            } else if(!allFragmentsArePrepared){
                Log.d( LOG_TAG, "we have an itinerary, booking request isn't running, but the fragments are NOT setup; will set up ui and go from there");
                setupUi();
            }
        }
    }
    
    
    
    /*******************************************************
     * If we find we don't have an itinerary in our origin Intent, then 
     * we will try to pull it using a fragment.
     * 
     * BookingActivity will listen for callbacks from the fragment as it pulls an Itinerary.
     * The initial progress label returned by the fragment is shown on the progress dialog.
     */
    
    private void startFragmentToGetItinerary() {
        String initialProgressMessage = GetItineraryFragment.start(this);
        showItineraryProgressDialog(initialProgressMessage);
    }

    
    /*************************************************************************
     * Called by GetItineraryFragment for each step in fetching the itinerary.
     * A non-null error message or itinerary means the fetch is over; otherwise
     * the label for the next step is shown on the progress dialog.
     */
    public void onGetItineraryProgressUpdate(String labelForNextStep, ErrorMessage errorMessage, Itinerary itinerary) {
        Log.d( LOG_TAG, "in onGetItineraryProgressUpdate");
        
        //if we have an error message, then what we have is a fatal error:
        //the fragment was unable to get an itinerary,
        //so pop up an error message and we're done.
        if( errorMessage != null){
            Log.d( LOG_TAG, "error returned: " + errorMessage.toString());
            // The superclass onError is called, not the override below, because that one hides
            // bookingLoadingDialog, which is only created once a booking starts.
            if (itineraryProgressDialog != null)
                itineraryProgressDialog.dismiss();
            GetItineraryFragment.stop(this);
            super.onError(errorMessage);
            
        //we have an itinerary, start booking that trip.    
        } else if (itinerary != null ){
            Log.d( LOG_TAG, "have a non-null itinerary, about to harvest it, stop fragment, and launch booking");
            //put it in the intent
            getIntent().putExtra("itinerary", itinerary);
            if (itineraryProgressDialog != null)
                itineraryProgressDialog.dismiss();
            GetItineraryFragment.stop(this);
            // The parameter shadows the field; this call is what sets the field from the intent
            // extras.
            extractDataFromIntentExtra();
            launchNextActivity();
            
        } else {
            //callback for a progress update
            Log.d( LOG_TAG, "called for a progress report, label for next step: " + labelForNextStep);
            showItineraryProgressDialog(labelForNextStep);
        }
    }
    
    /**
     * The dialog is created once and cannot be cancelled by the user; a null or empty message
     * dismisses it instead of showing it.
     */
    public void showItineraryProgressDialog(String message){
        Log.d( LOG_TAG, "in showItineraryProgressDialog, message: " + message);

        if(itineraryProgressDialog == null){
            Log.d( LOG_TAG, "making new progress dialog");
            itineraryProgressDialog = new ProgressDialog(this);
            itineraryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            itineraryProgressDialog.setCancelable(false);
        }
        
        if( !TextUtils.isEmpty(message)) {
            itineraryProgressDialog.setMessage( message );
            itineraryProgressDialog.show();
        } else {
            Log.d( LOG_TAG, "progress message is empty, we're done with this dialog");
            itineraryProgressDialog.dismiss();
        }
    }
    
    protected void onPause() {
        super.onPause();
        if( itineraryProgressDialog != null && itineraryProgressDialog.isShowing())
            itineraryProgressDialog.dismiss();
        
        // onResume shows a new booking dialog if the task is still running when the activity
        // returns.
        if( bookingLoadingDialog != null )
            bookingLoadingDialog.dismiss();

        //If the asynctask is running, but we are paused, then need to detach from 
        //the current Activity. Essentially, if Android puts us in the background while
        //we're running the task, we don't want the task to try and pass progress 
        //updates to a dialog that's no longer available.
        if(bookItTripTask != null && bookItTripTask.isRunning  ) 
            bookItTripTask.detach();

    }
    
    
    /*********************************************************************************************
     * launchNextActivity: puts up the corresponding next step based on login status:
     *  -when logged in: set up the guest and payment fragments and start.
     *  -when not logged in: launch Booking login Activity for result.
     */
    private void launchNextActivity(){
        
        if( BIUtility.isUserLoggedIn() ) { 
            
            setupUi();
            
        } else {
            Intent bookingLogin = new Intent(this, BookingLoginActivity.class);
            startActivityForResult(bookingLogin, LOGIN_REQUEST_CODE);            
        }
    }

    /***************************************
     * onActivityResult: child activity calls back with one of two results:
     *  -OK: user logged in or chose to continue without an account, set up the booking fragments.
     *  -CANCEL: user canceled out of the child activity, done with this activity.
     */
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK for the login request sets up the forms; RESULT_CANCELED from any request
        // finishes; other results are ignored.
        if( requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            setupUi();
        } else if( resultCode == RESULT_CANCELED ){
            finish();
        } 

    }
    
    protected void onSaveInstanceState( Bundle savedState ){
        super.onSaveInstanceState(savedState);
        Log.d( LOG_TAG, "in BookingActivity.onSaveInstanceState");
        if( itinerary != null ) {
            // Guest entries, guestIndex and the fragment lists are not saved; setupUi rebuilds
            // them on recreation.
            savedState.putSerializable("itinerary", itinerary);
            Log.d( LOG_TAG, "itinerary saved");
        }
    }    
    
    
    
    private void extractDataFromIntentExtra(){
        Log.d( LOG_TAG, "in BookingActivity.extractDataFromIntentExtra");
        Intent intent = getIntent();
        extractDataFromBundle( (Bundle) intent.getExtras() );            
    }
            
    private void extractDataFromBundle(Bundle bundle){
        Log.d( LOG_TAG, "in BookingActivity.extractDataFromBundle");
        // A null bundle or a failed cast is logged and leaves the itinerary field unchanged.
        try{
            //the itinerary passed in by the launching activity
            itinerary = (Itinerary)  bundle.getSerializable("itinerary");
        } catch(Exception e){
            Log.e( LOG_TAG, "problem extracting data from intent", e);
        }
    }
    
    /**
     * Builds index-aligned lists: guestList, guestFragmentList and fragmentHeaderList hold the
     * lead guest at 0, then the other adults, then the children. Headers and guest params are
     * numbered by this order.
     */
    private void setupUi(){
        Log.d( LOG_TAG, "in BookingActivity.setupUi");
        
        setContentView(R.layout.ftt_booking);
        btn_next = (Button) findViewById(R.id.btn_booking_next);
        btn_prev = (Button) findViewById(R.id.btn_booking_prev);
        
        // numGuests only sizes the lists and picks single or numbered headers; the loops below
        // count adults and children from the search object.
        int numGuests = GlobelPrefGetterSetter.getSearchObj(this).getTotalNumberGuests();
        Log.d( LOG_TAG, "total number of guests: " + numGuests);
        
        guestList           = new ArrayList<Guest>(numGuests);
        guestFragmentList   = new ArrayList<GuestInfoFragment>(numGuests);
        fragmentHeaderList  = new ArrayList<String>(numGuests);
        
        boolean doRequireGender    =  GlobelPrefGetterSetter.getSearchObj(this).needGuestGenders();

        /// Create lead guest data entry fragment.
        Bundle leadGuestBundle = createBundleForGuestFragment(true, GlobelPrefGetterSetter.getSearchObj(this).needLeadGuestBirthdate(), doRequireGender); 
                                                       
        GuestInfoFragment guestFragment = new GuestInfoFragment();
        guestFragment.setArguments( leadGuestBundle );
        
        // create list of Guests for the purpose of filling them in from guest data
        // fragment data.
        Member memberProfile = BIUtility.getSavedMemberProfile();
        guestList.add( Guest.getNewLeadGuest(memberProfile, GlobelPrefGetterSetter.getSearchObj(this).needLeadGuestBirthdate(), doRequireGender) );
        
        //add the guest fragment and its header;
        guestFragmentList.add(guestFragment);
        // Exactly one guest gets the unnumbered header; otherwise the lead is numbered 1.
        if( fragmentHeaderList.size() < 1 && numGuests == 1 )
            fragmentHeaderList.add( String.format( getString(R.string.single_guest_fragment_header) ) );
        else
            addGuestFragmentHeader(1);

        //if there are multiple guests traveling, we need to get at least some of them.
        if (numGuests > 1){
            // whether we need to get birthdates or genders is the same for all guests, so
            // take care of that once and for all.
            boolean doRequireBirthdate = GlobelPrefGetterSetter.getSearchObj(this).needAllGuestBirthdates();
    
            //keep track of how many guest forms we're creating, so we can add it to the header string, 
            //add 1 for the lead guest data form creted above.
            int guestNumber = 1; 

            // get full guest records for all the adult guests, except for the lead, handled above.
            for (int i = 1; i < GlobelPrefGetterSetter.getSearchObj(this).adults; i++) {
                guestNumber++;
                GuestInfoFragment guestFragment1 = new GuestInfoFragment();
                Bundle otherGuestBundle = createBundleForGuestFragment(false, doRequireBirthdate, doRequireGender);
                guestFragment1.setArguments( otherGuestBundle);
    
                //add this to the guest list so that the fields at this index can be filled from the data entered for the corresponding fragment
                guestList.add(Guest.getNewAdultGuest(doRequireBirthdate, doRequireGender));
                // add the guest fragment and its header to lists
                
                guestFragmentList.add(guestFragment1);
                addGuestFragmentHeader(guestNumber);
            }
    
            // get the data for the child guests.
            for (int i = 0; i < GlobelPrefGetterSetter.getSearchObj(this).children; i++) {
                guestNumber++;
                GuestInfoFragment guestFragment1 = new GuestInfoFragment();
                Bundle otherGuestBundle = createBundleForGuestFragment(false, doRequireBirthdate, doRequireGender);
                //pass along the flight child age when birthdates are required.
                SearchFlightChild flightChild = null;
                if(doRequireBirthdate){
                    // flightChildAges needs an entry for each child index i whenever birthdates
                    // are required.
                    flightChild = GlobelPrefGetterSetter.getSearchObj(this).flightChildAges.get(i);
                    otherGuestBundle.putSerializable("flightChildAge", flightChild);
                }
                guestFragment1.setArguments( otherGuestBundle);
    
                // create and add the guest and its fragment and header to lists
                guestList.add(Guest.getNewChildGuest(doRequireBirthdate, doRequireGender, flightChild));
                guestFragmentList.add(guestFragment1);
                addGuestFragmentHeader(guestNumber);
            }
        }
        Log.d( LOG_TAG, String.format("%d guest fragments created, %d guests in guestList", guestFragmentList.size(), guestList.size()));
        
        // The payment fragment is built here with the itinerary held at setup time, before any
        // form is shown.
        setUpDataForPaymentFragment();
        
        allFragmentsArePrepared = true;
        switchToFirstGuestInfoFragment();
    }
    
    
    public void setUpDataForPaymentFragment(){
        paymentFragment = new PaymentFragment();
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("itinerary", itinerary);
        paymentFragment.setArguments(bundle);
    }

    
    private void addGuestFragmentHeader(int ordinalGuestNumber){
        fragmentHeaderList.add( String.format( getString(R.string.guest_fragment_header_format), ordinalGuestNumber)); 
    }
    
    /* createBundleForGuestFragment
     * 
     * Builds the arguments for a guest data entry fragment: whether it is for the
     * lead guest, and whether birthdate and gender are required.
     */

    private Bundle createBundleForGuestFragment(boolean isLeadGuest, boolean doRequireBirthdate, boolean doRequireGender) {
        Bundle guestBundle = new Bundle();
        guestBundle.putBoolean( "leadGuest", isLeadGuest);
        guestBundle.putBoolean( "requireBirthdate",doRequireBirthdate);
        guestBundle.putBoolean( "requireGender", doRequireGender);

        return guestBundle;
    }

    
    private Bundle createBundleForTermsFragment(String termsToDisplay) {
        Bundle termsBundle = new Bundle();
        termsBundle.putString("terms", termsToDisplay);

        return termsBundle;
    }
    
    public void onClickNextBookingFragment( View v){
        Log.d( LOG_TAG, String.format( "responding to Next, current guestIndex = %d", guestIndex));
        // The current form is validated; a lead guest giving a billing address also has the
        // billing entry validated, and errors from both are shown together.
        GuestInfoFragment currentGuestFragment = guestFragmentList.get(guestIndex);
        currentGuestFragment.hideErrorList();
        Guest currentGuest = currentGuestFragment.getGuestInfo();
        Guest billingGuest = null;
        ValidationErrorList errorList = currentGuest.getValidationErrors();
        if( currentGuest.isLeadGuest() && currentGuest.isBillingAddress ){
            billingGuest = currentGuestFragment.getBillingInfo();
            errorList.addAll(billingGuest.getValidationErrors()); 
        }
        if( errorList.isEmpty() ) {
            // the billing guest, if any, is kept right after the last fragment guest
            if( billingGuest != null ) {
                // The first time, guestList has one guest per form and the billing guest is
                // appended; later clicks replace it. With 3 forms it sits at index 3.
                if( guestList.size() == guestFragmentList.size() ){
                    guestList.add(guestFragmentList.size(), billingGuest);
                } else {
                    guestList.set(guestFragmentList.size(), billingGuest);
                }
            
                currentGuest.isBillingAddress = false;
            } else if ( guestList.size() > guestFragmentList.size() ){
                guestList.remove(guestFragmentList.size());
            }
            guestList.set(guestIndex, currentGuest);

            // On the last form, switchToPaymentFragment advances guestIndex past the forms.
            if(guestIndex == guestFragmentList.size() - 1 ){
                //all guests accounted for, no more guestfragments, move along.
                switchToPaymentFragment();
            } else {
                guestIndex++;
                switchToNextGuestInfoFragment();
            }
        } else {
            currentGuestFragment.showErrorList(errorList);
        }
    }

    
    /**
     * The first form is never added to the back stack, so going back from it empties the stack and
     * finishes the activity.
     */
    private void switchToFirstGuestInfoFragment(){
        guestIndex = 0;
                
        Log.d( LOG_TAG, String.format("about to ask user for data for guest#%d", guestIndex));
        setGuestInfoNavigationButtons();
        
        // to handle fragment backstack, check and see if the fragment is added
        // before we try to switch the display to it.
        GuestInfoFragment frag = guestFragmentList.get(guestIndex);
        if( !frag.isAdded() || !frag.isVisible()){
            Log.d( LOG_TAG, String.format("adding fragment to back stack for guest#%d", guestIndex));
            fTransaction = getFragmentManager().beginTransaction();
            fTransaction.replace(R.id.fragment_container, frag, String.format(GUEST_FRAGMENT_NAME_FORMAT, guestIndex) ).commit();
        }

        setHeaderText( fragmentHeaderList.get(0) );
        trackGuestInfoScreen();
    }
    
    private void switchToNextGuestInfoFragment(){
        
        Log.d( LOG_TAG, String.format("about to ask user for data for guest#%d", guestIndex));
        setGuestInfoNavigationButtons();
        
        fTransaction = getFragmentManager().beginTransaction();
        // Later forms go on the back stack under the literal format string, not the formatted tag,
        // so goBackOneStep recognises them as guest steps.
        fTransaction.replace(R.id.fragment_container, guestFragmentList.get(guestIndex), String.format(GUEST_FRAGMENT_NAME_FORMAT, guestIndex) ).addToBackStack(GUEST_FRAGMENT_NAME_FORMAT).commit();
        setHeaderText( fragmentHeaderList.get(guestIndex) );
        trackGuestInfoScreen();
    }
    
    private void setGuestInfoNavigationButtons(){
        btn_prev.setText(getString(R.string.previous_label));
        btn_prev.setVisibility(View.VISIBLE);
        btn_next.setText(getString(R.string.next_label));
        btn_next.setVisibility(View.VISIBLE);
    }
    
    private void trackGuestInfoScreen(){
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(this));
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenGuestInfo", customDimensionObjectList);
    }
    
    public void switchToPaymentFragment(){
        //set up the buttons
        Log.d( LOG_TAG, "have data from all guests, moving on to payment fragment");
        setPaymentNavigationButtons();
        // guestIndex becomes guestFragmentList.size(); one step back brings it to the last form.
        // The payment entry uses the guest back stack name, so going back from it is handled as a
        // guest step.
        guestIndex++;
        fTransaction = getFragmentManager().beginTransaction();
        fTransaction.replace(R.id.fragment_container, paymentFragment, PAYMENT_FRAGMENT_NAME).addToBackStack(GUEST_FRAGMENT_NAME_FORMAT).commit();
        setHeaderText( getString(R.string.booking_label) );
        
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(this));
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenPayment", customDimensionObjectList);
    }
    
    private void setPaymentNavigationButtons(){
        btn_prev.setText(getString(R.string.previous_label));
        btn_prev.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE);
    }

    private void setupTermsNavigationButtons(){
        btn_prev.setText(getString(R.string.done_label));
        btn_prev.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE);
    }

    /**
     * An unknown type leaves the name empty and shows nothing; the other types show a
     * TermsFragment with that part of the itinerary's terms.
     */
    public void displayTerms( Itinerary.TypeOfTerms type ){
        Bundle termsBundle = null;
        String termsfragmentName = "";
        String analyticsScreenName = "";
        
        switch( type ){
        
            case HOTEL: 
                termsBundle = createBundleForTermsFragment(itinerary.getHotelTerms());
                termsfragmentName = String.format(TERMS_FRAGMENT_NAME_FORMAT, "hotel");
                analyticsScreenName = "BookItAnalyticsScreenReservationHotelTerms";
                break;
            case AIRLINE: 
                termsBundle = createBundleForTermsFragment(itinerary.getAirlineTerms());
                termsfragmentName = String.format(TERMS_FRAGMENT_NAME_FORMAT, "flight");
                analyticsScreenName = "BookItAnalyticsScreenReservationFlightTerms";
                break;
            case CAR: 
                termsBundle = createBundleForTermsFragment(itinerary.getCarTerms());
                termsfragmentName = String.format(TERMS_FRAGMENT_NAME_FORMAT, "car");
                analyticsScreenName = "BookItAnalyticsScreenReservationCarTerms";
                break;
            case BOOKIT: 
                termsBundle = createBundleForTermsFragment(itinerary.getBookitTerms());
                termsfragmentName = String.format(TERMS_FRAGMENT_NAME_FORMAT, "bookit");
                analyticsScreenName = "BookItAnalyticsScreenReservationBookItTerms";
                break;
            default: 
                Log.e( LOG_TAG, String.format("received unknown terms type = %s", type ) );
                termsfragmentName = "";
                break;
        }
        
        if( ! termsfragmentName.isEmpty()){
            TermsFragment termsFragment = new TermsFragment();
            termsFragment.setArguments(termsBundle);
    
            setupTermsNavigationButtons();
    
            // Every terms screen adds one to guestIndex; going back from it, goBackOneStep
            // subtracts it again.
            guestIndex++;
            fTransaction = getFragmentManager().beginTransaction();
            // Named after the payment fragment so goBackOneStep restores the payment buttons and
            // header when this entry is popped.
            fTransaction.replace(R.id.fragment_container, termsFragment, termsfragmentName).addToBackStack(PAYMENT_FRAGMENT_NAME).commit();
            setHeaderText( "Terms" );
            
            BIApplication.getInstance().trackScreen(analyticsScreenName);
        }
    }

    
    public void doneShowingTerms() {
        Log.d( LOG_TAG, "in doneShowingTerms");
        goBackOneStep();
    }
    
    public void onBackPressed() {
        Log.d( LOG_TAG, "in onBackPressed");
        goBackOneStep();
    }
    
    public void onClickPrevBookingFragment(View v){
        Log.d( LOG_TAG, "in onClickPrevBookingFragment");
        goBackOneStep();
    }

    
    private void goBackOneStep(){
        Log.d( LOG_TAG, String.format("in goBackOneStep, guestIndex = %d", guestIndex));
        FragmentManager fm = getFragmentManager();
        // Index of the top back stack entry, -1 when the stack is empty.
        int totalFragment = fm.getBackStackEntryCount() - 1; 
        if( totalFragment < 0 ) {
            // there are no more backstack entries, so we're done with this activity.
            finish();
        } else {
            
            String name = fm.getBackStackEntryAt(totalFragment).getName();
            if( name.equals(GUEST_FRAGMENT_NAME_FORMAT) ) {
                //the top entry is a guest form or the payment fragment, so step back
                //to the previous guest form by popping the back stack.

                if( guestIndex > 0 ) {
                    guestIndex--;
                    setHeaderText( fragmentHeaderList.get(guestIndex) );
                    setGuestInfoNavigationButtons();
                    fm.popBackStack();
                    
                // we're on the first guest form, so leave this activity.
                } else {
                    Log.d( LOG_TAG, "going back to previous activity");
                    finish();
                }
            } else {
                Log.d( LOG_TAG, "in payment, going back to guest info");

                //the entry named after the payment fragment is a terms screen; popping it
                //goes back to the payment fragment.
                
                if(name.equals(PAYMENT_FRAGMENT_NAME)){
                    setPaymentNavigationButtons();
                    guestIndex--;
                    setHeaderText("Booking" );
                } else {
                    //any other entry: pop it without touching guestIndex
                    setPaymentNavigationButtons();
                    setHeaderText( "Terms");
                }
                fm.popBackStack();
            }
        }
    }

    /**
     * Builds the booking request. Cards are numbered by list position; an empty list adds no card
     * params. Guests are numbered by guestList order, billing guest last if present.
     */
    public void completeBooking( ArrayList<CreditCard> creditCardList ) {

        HashMap<String, String> params = new HashMap<String, String>();
        
        //stash credit card data in the HashMap params
        //note, even with a single credit card, we treat it as a list.
        for( int ccIndex = 0; ccIndex < creditCardList.size(); ccIndex++){
            CreditCard creditCard = creditCardList.get(ccIndex);
            
            creditCard.toParams(ccIndex, params);
        }

        // <- paymentType is always "FULL"
        params.put("paymentType", "FULL");
        // <- add in the itinerary Id.
        params.put("itinerary", itinerary.id);
        // <- add guest info strings into params
        for( int guestIndex = 0; guestIndex < guestList.size(); guestIndex++){
            Guest guest = guestList.get(guestIndex);
            guest.toParams(guestIndex, params);
        }

        params.put("gaClientId", BIApplication.getInstance().getClientID());
        
        // The dialog exists before the task starts, because processResponse and onError hide it.
        createBookingLoadingDialog();
        bookingLoadingDialog.show();
        // Kept in a field so onPause can detach and onResume can reattach while it runs.
        bookItTripTask = new FTTRestAPI.BookItTripTask(this);
        Log.e("BookingActivity","params "+params.keySet().toString());
        Log.e("BookingActivity","Search id: "+ GlobelPrefGetterSetter.getSearchId(this));
        Log.e("BookingActivity","itinerary id: "+itinerary.id);

        bookItTripTask.execute(params);
    }
    
    private void createBookingLoadingDialog(){
        String progressMessage = getString(R.string.booking_it_msg);

        bookingLoadingDialog = new ProgressDialog(this);
        bookingLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bookingLoadingDialog.setMessage(progressMessage);
        bookingLoadingDialog.setCancelable(false);
    }
    
    public void processResponse(Voucher voucher) {
        bookingLoadingDialog.hide();
        // Purchase history is updated before the confirmation screen starts.
        BIUtility.updatePurchaseHistory();

        //launch confirmation activity
        Intent i = new Intent(getApplicationContext(), ConfirmationActivity.class);
        i.putExtra("voucher", voucher);
        startActivity(i);
        
        // Finishing means back from the confirmation screen does not return to this booking.
        finish();
    }
    
    /**
     * Only booking task errors come here; bookingLoadingDialog was created by completeBooking or
     * onResume. Fatal error handling waits until the user closes the alert.
     */
    public void onError(final ErrorMessage errorMessage){
        bookingLoadingDialog.hide();

        ErrorDialog.showErrorAlert( this, errorMessage.message, new ErrorDialog.AfterError(){
            public void afterError(){
                ErrorHelper.processFatalErrors(BookingActivity.this, errorMessage.code);
            }
        });
    }


}
