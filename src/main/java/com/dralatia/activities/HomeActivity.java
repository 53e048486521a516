package com.dralatia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralatia.data.IntentConstant;
import com.dralatia.utilities.ErrorDialog;

/**
 * The launcher. It offers the three kinds of search, hosts the bottom tab bar, and is where
 * ErrorHelper sends the user after a fatal error, with the message in the aFatalErrorOccurred
 * extra.
 */
public class HomeActivity extends AbstractTCSearchActivity {

    /**
     * The home screen itself, an Activity context. FTTRestAPI falls back to it to open the login
     * screen when a delegate gives it no Activity.
     */
    public static Context rootContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootContext = this;
        setContentView(R.layout.activity_home);

        findViewById(R.id.home_hotel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(IntentConstant.HOTEL_SEARCH);
            }
        });
        findViewById(R.id.home_flight_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(IntentConstant.FLIGHT_SEARCH);
            }
        });
        findViewById(R.id.home_package_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(IntentConstant.PACKAGE_SEARCH);
            }
        });

        // A recreated screen has already shown the message.
        if (savedInstanceState == null) {
            showFatalError(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFatalError(intent);
    }

    private void showFatalError(Intent intent) {
        String message = intent.getStringExtra(IntentConstant.FATAL_ERROR);
        if (message != null) {
            ErrorDialog.showErrorAlert(this, message);
        }
    }

    /**
     * SearchActivity reads the type from the searchType extra: hotel, flight or hotel plus flight.
     */
    private void startSearch(int searchType) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(IntentConstant.SEARCH_TYPE_KEY, searchType);
        startActivity(intent);
    }
}
