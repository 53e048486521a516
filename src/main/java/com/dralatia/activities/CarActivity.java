/*
 * Shows the car choices for a package and sends the chosen car on to the package summary. onCreate
 * reads the previously chosen rate from the "rate" extra and starts a CarResultsTask with the
 * search id and previous result id stored in preferences. The task hands its car list to
 * processResponse, which fills the list through CarResultsAdapter. onPause detaches a running task
 * and onResume reattaches it, so results reach the screen the user is looking at. Tapping a row or
 * its select button stores the chosen result and hotel ids in preferences, opens FTTPackageSummary
 * and closes this list.
 */
package com.dralatia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.appResultData.AppCar;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarActivity extends AbstractTCSearchActivity implements FTTRestAPI.CarResultsCallback {

    private String LOG_TAG = "CarActivity";
    private ListView carListView;

    private AppResultData appResultData = AppResultData.getInstance();

    /**
     * Rate of the package as it stood before this screen; each car's price is shown relative to
     * it.
     */
    private AppRate previousRate;

    /**
     * Kept as a field so onPause and onResume can detach and reattach the task while it is still
     * running.
     */
    FTTRestAPI.CarResultsTask task;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_results_list);

        setHeaderText("Cars");

        Intent intent = getIntent();
        previousRate = (AppRate) intent.getSerializableExtra("rate");

        setupUI();
    }

    private void setupUI() {
        carListView = (ListView) findViewById(R.id.listview);

        task = new FTTRestAPI.CarResultsTask(this);
        // The task is given two preference values: the current search id and the result id chosen
        // earlier.
        task.execute(GlobelPrefGetterSetter.getSearchIdChange(this), GlobelPrefGetterSetter.getPreviousResultId(this));

    }

    protected void onResume() {
        super.onResume();

        // track screen
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenCarResults");

        // onResume also runs right after onCreate, so on first display a running task is attached
        // here and the loading dialog appears that processResponse later dismisses.
        if (task != null) {
            if (task.isRunning) {
                task.attach(this);

                createLoadingDialog("Loading...");
                loadingDialog.show();
            }
        }
    }

    protected void onPause() {
        super.onPause();

        if (task != null) {
            if (task.isRunning) {
                task.detach();
            }
        }
    }

    @Override
    public void processResponse(List<AppCar> carList) {
        // Dismisses the dialog that onResume created while the task was running.
        loadingDialog.dismiss();

        carListView.setAdapter(new CarResultsAdapter(this, carList, previousRate));
    }

    /**
     * Inner class so rows can read the activity's previousRate and appResultData and start
     * activities from it.
     */
    class CarResultsAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context mContext;
        List<AppCar> carList;

        public CarResultsAdapter(Context context, List<AppCar> carSet, AppRate previousRate) {
            mContext = context;
            carList = carSet;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            if (inflater == null)
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (row == null) {
                /* Create a new view */

                row = inflater.inflate(R.layout.car_result_cell, null);
            }

            // The listener is set again on every call, recycled rows included, and finds its car
            // through the row tag, so a click always matches the car now bound to that row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View row) {
                    AppCar car = (AppCar) row.getTag();

                    // Reuses the intent that opened this screen, so its extras such as "rate"
                    // travel on to the summary along with the flight and car added below.
                    Intent intent = getIntent();
                    GlobelPrefGetterSetter.setSPECIALCHEK(CarActivity.this, "true");
                    intent.setClass(mContext, FTTPackageSummary.class);
                    intent.putExtra("flight", appResultData.getFlightByResultId(car.resultId));
                    intent.putExtra("car", car);
                    GlobelPrefGetterSetter.setResultIdChange(CarActivity.this, car.resultId);
                    // The car's result id must map to a hotel in appResultData, because that
                    // hotel's id is read directly.
                    GlobelPrefGetterSetter.setHotelIdChange(CarActivity.this, appResultData.getHotelByResultId(car.resultId).id);
                    startActivity(intent);


                    Log.e(LOG_TAG, "Selected a car from the car list");
                    // Finishing takes the car list off the back stack once a car is chosen.
                    finish();
                }
            });

            AppCar car = carList.get(position);
            return showCarText(row, car, previousRate);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public int getCount() {
            return carList.size();
        }

        /**
         * Binds one car to the row's views and returns the same row for getView.
         */
        private View showCarText(View row, AppCar car, AppRate previousRate) {
            AppRate rate = appResultData.getRate(car.resultId);

            TextView carMake = (TextView) row.findViewById(R.id.car_make_text);
            ImageView carVendorLogo = (ImageView) row.findViewById(R.id.car_vendor_logo);
            TextView carClass = (TextView) row.findViewById(R.id.car_class);
            TextView carPassengers = (TextView) row.findViewById(R.id.car_passengers);
            Button selectButton = (Button) row.findViewById(R.id.car_select);
            TextView carPrice = (TextView) row.findViewById(R.id.car_price);

            // The select button calls the row's click listener, so both paths go through the
            // single selection handler set in getView.
            selectButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View selectButton) {
                    row.performClick();
                }
            });

            carMake.setText(car.make);

            ImageLoader.getInstance().displayImage(car.vendorLogo, carVendorLogo);

            carClass.setText(car.carClass);

            carPassengers.setText(Integer.toString(car.passengers));

            // The label is the difference between this car's Bookit price and the previous rate's,
            // formatted with this car's currency by BIUtility.getPriceDifference.
            carPrice.setText(
                    BIUtility.getPriceDifference(
                            rate.getBookitPrice(),
                            previousRate.getBookitPrice(),
                            rate.currency));

            // Hang car object off this view so that we can retrieve it
            // from the onClick actions
            row.setTag(car);

            return row;
        }
    }
}
