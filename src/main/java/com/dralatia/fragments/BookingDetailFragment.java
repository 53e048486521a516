/*
 * Shows the confirmation details of one booking from a Voucher: the booking id, payment rows,
 * guests, and separate hotel, flight and car sections, each shown or hidden depending on what the
 * voucher holds. The voucher arrives through newInstance or updateView and is kept in a field.
 * setupUi looks up the views once per created view, and initializeUIFromVoucher fills them on
 * every onStart and on every updateView. Helper methods inflate repeating rows for payment
 * charges, baggage fees and flight segments, clearing their containers first so that a refill
 * never duplicates rows. Taps open terms, the hotel map, the phone dialer or an email chooser.
 */
package com.dralatia.fragments;

import android.app.Fragment;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.HotelMapDetailActivity;
import com.dralatia.activities.TermsActivity;
import com.dralatia.data.BaggageFee;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.Rate;
import com.dralatia.data.Voucher;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.optimizely.Optimizely;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BookingDetailFragment extends Fragment {

    private static String LOG_TAG = "BookingDetailFragment";
    TextView hotelDetailsCity;
    TextView hotelDetailsName;
    TextView checkInDate;
    TextView checkOutDate;
    TextView nightsRooms;
    TextView adultsChildren;
    TextView hotelTerms;
    TextView mapDirectionsLayout;
    /**
     * Looked up in displayBaggageFees rather than in setupUi, so it is only assigned once a
     * voucher with a flight is shown. renderBaggageFee reads it and expects it to be assigned
     * already.
     */
    LinearLayout baggageFees;
    /**
     * These three point at the views of the most recently rendered baggage fee, because
     * renderBaggageFee reassigns them for each fee.
     */
    TextView firstBagFee;
    TextView secondBagFee;
    TextView carryOnFee;
    TextView flightTerms;
    TextView flightConfirmationNumber;
    TextView flightNumberOfSeats;
    LinearLayout flightSegments;
    ImageView carVendorLogo;
    TextView carVendorName;
    TextView carVendorEmail;
    TextView carConfirmationNumber;
    TextView carClass;
    TextView carPickupDate;
    TextView carPickupCity;
    TextView carDropoffDate;
    TextView carDropoffCity;
    TextView carTermsLayout;
    RelativeLayout carEmailLayout;
    TextView bookitTerms;
    /**
     * paymentsTotalPaid and paymentDate are reassigned for every charge row in
     * renderPaymentCharge, so after a fill they refer to the last row.
     */
    TextView paymentsTotalPaid;
    TextView paymentsTotal;
    TextView paymentDate;
    TextView guestNameText;
    TextView bookingIdNumber;
    RelativeLayout hotelDetailsContainer;
    RelativeLayout flightDetailsContainer;
    RelativeLayout carDetailsContainer;

    /**
     * The voucher is kept only in a field, not in the arguments bundle. It survives configuration
     * changes because onCreate retains the instance. A fragment rebuilt without this method starts
     * with a null voucher, and the fill then leaves the layout untouched.
     */
    public static BookingDetailFragment newInstance(Voucher mVoucher) {
        BookingDetailFragment fragment = new BookingDetailFragment();
        fragment.voucher = mVoucher;
        return fragment;
    }
    
    /**
     * Needs a created view, since getView() is used without a check. Nothing in this class hides
     * the thank-you header again.
     */
    public void showHeader() {
        View header = getView().findViewById(R.id.thank_you_container);
        header.setVisibility(View.VISIBLE);
    }

    Voucher voucher;

    /**
     * Swaps in a new voucher and refills at once. When the voucher is non-null, the view must
     * already exist, because the fill uses getView() and the fields set by setupUi. Listeners
     * attached earlier read the voucher field when tapped, so they follow the new voucher too.
     */
    public void updateView(Voucher voucher) {
        this.voucher = voucher;
        initializeUIFromVoucher();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the voucher field, across activity recreation such as
        // rotation; only the views are rebuilt.
        setRetainInstance(true);
    }

    /**
     * attachToRoot is false because the framework adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the xml for this fragment
        return inflater.inflate(R.layout.booking_details, container, false);
    }

    /**
     * Views are looked up here, which runs before onStart, so the fields exist by the time
     * initializeUIFromVoucher uses them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup the UI elements
        setupUi(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilled on every start, not only the first. Returning from the terms, map or email
        // screens redraws from the current voucher, and each list container is cleared before its
        // rows are added.
        initializeUIFromVoucher();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupUi(View view) {
        Log.d(LOG_TAG, "in ConfirmationActivity.setupUi");

        bookingIdNumber = (TextView) view.findViewById(R.id.booking_id_number);
        paymentsTotal = (TextView) view.findViewById(R.id.payments_total);
        guestNameText = (TextView) view.findViewById(R.id.guest_name_text);
        hotelDetailsCity = (TextView) view.findViewById(R.id.hotel_details_city);
        hotelDetailsName = (TextView) view.findViewById(R.id.hotel_details_name);
        checkInDate = (TextView) view.findViewById(R.id.checkin_date);
        checkOutDate = (TextView) view.findViewById(R.id.checkout_date);
        nightsRooms = (TextView) view.findViewById(R.id.nights_rooms);
        adultsChildren = (TextView) view.findViewById(R.id.adults_children);
        hotelDetailsContainer = (RelativeLayout) view.findViewById(R.id.hotel_details_container);
        flightDetailsContainer = (RelativeLayout) view.findViewById(R.id.flight_details_container);
        hotelTerms = (TextView) view.findViewById(R.id.hotel_terms_text);
        mapDirectionsLayout = (TextView) view.findViewById(R.id.map_directions_layout);
        flightConfirmationNumber = (TextView) view.findViewById(R.id.flight_conf_number);
        flightNumberOfSeats = (TextView) view.findViewById(R.id.flight_seats_number);
        flightSegments = (LinearLayout) view.findViewById(R.id.flight_segments);
        flightTerms = (TextView) view.findViewById(R.id.flight_terms_text);
        carVendorLogo = (ImageView) view.findViewById(R.id.car_vendor_logo);
        carVendorName = (TextView) view.findViewById(R.id.car_vendor_name);
        carVendorEmail = (TextView) view.findViewById(R.id.car_vendor_email);
        carConfirmationNumber = (TextView) view.findViewById(R.id.car_confirmation_number);
        carClass = (TextView) view.findViewById(R.id.car_class_text);
        carPickupDate = (TextView) view.findViewById(R.id.car_pickup_date);
        carPickupCity = (TextView) view.findViewById(R.id.car_pickup_city);
        carDropoffDate = (TextView) view.findViewById(R.id.car_dropoff_date);
        carDropoffCity = (TextView) view.findViewById(R.id.car_dropoff_city);
        carTermsLayout = (TextView) view.findViewById(R.id.car_terms_text);
        carEmailLayout = (RelativeLayout) view.findViewById(R.id.car_email_layout);
        carDetailsContainer = (RelativeLayout) view.findViewById(R.id.car_details_container);
        TextView tv_questions_text = (TextView) view.findViewById(R.id.questions_text);
        // Final so that the click listener below can capture it.
        final String toll_free_number = getResources().getString(R.string.toll_free_number);
        // The call link is only set up on single-pane layouts where BIUtility.hasPhoneAbility
        // reports true. Otherwise the text keeps no arrow icon and no click action.
        if (!getResources().getBoolean(R.bool.has_two_panes)) {
            if (BIUtility.hasPhoneAbility(getActivity())) {
                tv_questions_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_delta_arrow, 0);
                tv_questions_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // track the call via BIApplication
                        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryWorkflow",
                                "BookItAnalyticsEventActionPhone", "Call Now", null);
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + toll_free_number));
                        startActivity(i);
                    }
                });
            }
        }
        bookitTerms = (TextView) view.findViewById(R.id.bookit_terms_conditions_text);
    }

    private void initializeUIFromVoucher() {
        Log.d(LOG_TAG, "in ConfirmationActivity.initializeUIFromVoucher");

        // With no voucher nothing here runs, so every view keeps what the layout or an earlier
        // fill gave it.
        if (voucher != null) {
            // Reveals the booking content and hides the empty placeholder.
            getView().findViewById(R.id.activity_checkout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty).setVisibility(View.GONE);

            bookingIdNumber.setText(String.valueOf(voucher.bookingId));
            NumberFormat mf = Rate.DisplayRate.getMoneyFormatter();
            paymentsTotal.setText(mf.format(voucher.payment.total));
            paymentsTotal.setText(mf.format(voucher.payment.total));
            
            try{
                // Revenue is sent as a whole number of hundredths, so a total of 123.45 becomes
                // 12345. The product is rounded to the nearest hundredth. A failure here is only logged,
                // and the rest of the screen still gets filled.
                Optimizely.trackRevenue((int) Math.round(voucher.payment.total * 100));
                
            }catch (Exception e){
                e.printStackTrace();
            }
            
            displayPaymentVoucher();
            // Guests are joined with a comma and a space, so two names show on one line as "A, B".
            guestNameText.setText(TextUtils.join(", ", voucher.guests));
            
            // The hotel section needs a hotel with details and a non-empty city. The city itself
            // must be non-null, because isEmpty is called on it directly.
            if(voucher.hotel!=null && voucher.hotel.details!=null && !voucher.hotel.details.city.isEmpty()){
                hotelDetailsCity
                .setText(voucher.hotel.details.city + ", " + voucher.hotel.details.state + "\n"
                        + voucher.hotel.details.country);
                hotelDetailsName.setText(voucher.hotel.details.name);
                hotelDetailsContainer.setVisibility(View.VISIBLE);
    
                checkInDate
                        .setText(String.format(getString(R.string.check_in),
                                BIUtility.getBookingFormatDate(voucher.hotel.arrival)));
                checkOutDate.setText(String.format(getString(R.string.check_out),
                        BIUtility.getBookingFormatDate(voucher.hotel.departure)));
                nightsRooms.setText(String.format(getString(R.string.nights_rooms), voucher.nights,
                        voucher.rooms));
                adultsChildren.setText(String.format(getString(R.string.adult_children), voucher.adults,
                        voucher.children));
                // The listener reads voucher.terms when tapped, not now, so the terms must be
                // present at tap time. The same holds for the flight, car and site terms below.
                hotelTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTerms(voucher.terms.hotel.allTerms(), "Hotel Terms");
                    }
                });
                // The hotel image is fetched and set by ImageLoader in the background, so the view
                // can appear before the picture does.
                ImageLoader.getInstance().displayImage(voucher.hotel.image,
                        (ImageView) getView().findViewById(R.id.hotel_details_image));
                
                mapDirectionsLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(getActivity(),HotelMapDetailActivity.class);
                        //savehotelId in global
                        GlobelPrefGetterSetter.setHotelId(getActivity(),voucher.hotel.details.id);
                        Log.e("Harbourline", "Id: "+ voucher.hotel.details.id);
                        i.putExtra("booking", true);
                        startActivity(i);
                    }
                });

            }else{
                hotelDetailsContainer.setVisibility(View.GONE);
            }

            // Shown only for a flight whose confirmation is non-null and non-empty. The segment
            // and baggage lists are rebuilt from scratch on each fill.
            if (voucher.flight != null && !voucher.flight.confirmation.isEmpty()) {
                flightDetailsContainer.setVisibility(View.VISIBLE);
                flightConfirmationNumber.setText(voucher.flight.confirmation);
                flightNumberOfSeats.setText(String.valueOf(voucher.flight.seats));

                flightSegments.removeAllViews();
                for (FlightLegSegment segment : voucher.flight.segments) {
                    flightSegments.addView(getSegmentView(segment));
                }

                displayBaggageFees();

                flightTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTerms(voucher.terms.flight.allTerms(), "Flight Terms");
                    }
                });
            }else{
                flightDetailsContainer.setVisibility(View.GONE);
            }


            // Cars follow the same rule with the confirmation number. Vendor, pickup and dropoff
            // are then read without null checks, so they must be present.
            if (voucher.car != null && !voucher.car.confirmationNumber.isEmpty()) {
                carDetailsContainer.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(voucher.car.vendor.logo, carVendorLogo);
                carVendorName.setText(voucher.car.vendor.name);
                carVendorEmail.setText(voucher.car.vendor.email);
                carConfirmationNumber.setText(voucher.car.confirmationNumber);
                carClass.setText(voucher.car.carClass);
                carPickupDate.setText(BIUtility.getBookingFormatDate(voucher.car.pickup.formattedTime));
                carPickupCity.setText(voucher.car.pickup.city + ", " + voucher.car.pickup.state);
                carDropoffDate.setText(BIUtility.getBookingFormatDate(voucher.car.dropoff.formattedTime));
                carDropoffCity.setText(voucher.car.dropoff.city + ", " + voucher.car.dropoff.state);
                carTermsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTerms(voucher.terms.car, "Car Terms");
                    }
                });
                carEmailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emailCarVendor(voucher.car.vendor.email);
                    }
                });
            }else{
                carDetailsContainer.setVisibility(View.GONE);
            }

            // Site terms are wired for every displayed voucher, whatever sections it has.
            bookitTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTerms(voucher.terms.site, "BookIt Terms");
                }
            });
        }
    }

    /**
     * renderBaggageFee expects each inflation of the baggage fee layout to add exactly two
     * children, a header and then a fee row. Fee i therefore starts at child i*2: with three fees,
     * the headers sit at 0, 2 and 4 and their rows at 1, 3 and 5.
     */
    private void displayBaggageFees() {
        baggageFees = (LinearLayout) getView().findViewById(R.id.flight_baggage_fees_container);
        baggageFees.removeAllViews();
        for (int i = 0; i < voucher.flight.baggageFees.size(); i++) {
            renderBaggageFee(voucher.flight.baggageFees.get(i), i * 2);
        }
    }

    TableLayout paymentVoucher;

    /**
     * Rebuilds the payment table with one row per charge, in list order; removing the old rows
     * first keeps repeated fills from stacking.
     */
    private void displayPaymentVoucher() {
        paymentVoucher = (TableLayout) getView().findViewById(R.id.payment_voucher);
        paymentVoucher.removeAllViews();
        for (Voucher.VoucherPayment.VoucherPaymentCharge charge : voucher.payment.charges) {
            renderPaymentCharge(charge);
        }
    }

    private void renderPaymentCharge(Voucher.VoucherPayment.VoucherPaymentCharge paymentCharge) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With attachToRoot true the inflater returns the table, not the row, so the new row is
        // taken as the table's last child.
        inflater.inflate(R.layout.payment_detail, paymentVoucher, true);
        View chargeView = paymentVoucher.getChildAt(paymentVoucher.getChildCount() - 1);
        try {
            NumberFormat mf = Rate.DisplayRate.getMoneyFormatter();
            // Charge dates arrive as year-month-day and are shown as month/day/year.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            paymentDate = (TextView) chargeView.findViewById(R.id.payments_date);
            paymentsTotalPaid = (TextView) chargeView.findViewById(R.id.payments_total_paid);
            // If the date fails to parse, the exception skips every setText after it. That row
            // keeps the layout's default date, amount, name and paid texts, and the failure is
            // printed and recorded through ErrorDialog.
            paymentDate
                    .setText(df.format(new SimpleDateFormat("yyyy-MM-dd").parse(paymentCharge.date)));
            paymentsTotalPaid.setText(mf.format(paymentCharge.amount));

            TextView payments_full = (TextView) chargeView.findViewById(R.id.payments_full);
            payments_full.setText(paymentCharge.name);
            TextView paymentsPaid = (TextView) chargeView.findViewById(R.id.payments_paid);
            // Only unpaid charges change the label; paid ones keep the layout's text and color.
            if (!paymentCharge.paid) {
                paymentsPaid.setText("Unpaid");
                paymentsPaid.setTextColor(Color.RED);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            ErrorDialog.GACrashRecord(getActivity(), e);
        }
    }

    private void renderBaggageFee(BaggageFee fee, int index) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflater.inflate(R.layout.baggage_fees, baggageFees, true);

        // index is the header position and index+1 the fee row, as laid out by displayBaggageFees.
        TextView header = (TextView) baggageFees.getChildAt(index).findViewById(
                R.id.flight_baggage_fees_label);
        header.setText(fee.airline + " Baggage Fees");

        View feesView = baggageFees.getChildAt(index + 1);
        firstBagFee = (TextView) feesView.findViewById(R.id.first_bag_cost);
        secondBagFee = (TextView) feesView.findViewById(R.id.second_bag_cost);
        carryOnFee = (TextView) feesView.findViewById(R.id.carry_on_cost);

        // Amounts show the Rate currency symbol directly followed by the raw value, with no number
        // formatting.
        firstBagFee.setText(Rate.currencySymbol + fee.firstBag);
        secondBagFee.setText(Rate.currencySymbol + fee.secondBag);
        carryOnFee.setText(Rate.currencySymbol + fee.carryOn);
    }

    /**
     * Hands the terms text and a screen title to TermsActivity as extras named terms and title.
     */
    private void showTerms(String terms, String title) {
        Intent term = new Intent(getActivity(), TermsActivity.class);
        term.putExtra("terms", terms);
        term.putExtra("title", title);
        startActivity(term);
    }

    private void emailCarVendor(String email) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. Only the recipient
        // and subject are filled, and the body is empty.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "BookIt Reservation");
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The screen is tracked only when starting the chooser succeeds. If no app can take
            // the intent, a toast is shown and the error is recorded instead.
            startActivity(Intent.createChooser(i, "Send mail..."));
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenEmailCarVendor");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
            ErrorDialog.GACrashRecord(getActivity(), ex);
        }
    }

    private View getSegmentView(FlightLegSegment segment) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Service.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the caller adds the row to flightSegments itself.
        View row = inflater.inflate(R.layout.flight_confirmation_listview, null);
        TextView flightDate = (TextView) row.findViewById(R.id.flight_segment_date);
        ImageView flightAirlineLogo = (ImageView) row.findViewById(R.id.flight_segment_airline_logo);
        TextView flightNumber = (TextView) row.findViewById(R.id.flight_segment_flight_number);
        TextView flightLeg = (TextView) row.findViewById(R.id.flight_segment_leg);
        TextView flightOperator = (TextView) row.findViewById(R.id.flight_segment_operated_by);
        TextView flightTimes = (TextView) row.findViewById(R.id.flight_segment_times);

        ImageLoader.getInstance().displayImage(segment.airlineLogo, flightAirlineLogo);
        flightNumber.setText(String.valueOf("Flight " + segment.number));
        // The leg reads as the departure airport, an arrow, then the arrival airport.
        flightLeg.setText(segment.departure.airport + " \u2192 " + segment.arrival.airport);
        flightOperator.setText("Operated by " + segment.getOperatorName());
        // The travel time is derived from the departure and arrival time strings by BIUtility. The
        // date line comes from the departure time alone, through CalendarHelper.
        flightTimes.setText(BIUtility.calculateTravelTime(segment.departure.time, segment.arrival.time));
        String dateStr = CalendarHelper.BIDateTimeStringToDateString(segment.departure.time);
        flightDate.setText(dateStr);
        return row;
    }




}
