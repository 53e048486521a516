package com.dralatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dralatia.BIApplication;
import com.dralatia.R;
import com.dralatia.utilities.ErrorDialog;

/**
 * Shows HTML terms text in a WebView and tells the host activity through DoneShowingTermsCallback
 * when the terms cannot be read.
 */
public class TermsFragment extends Fragment
{
    // Logging
    private static final String LOG_TAG = "FTTRestAPI";

    // Callback interface that the containing Activity has to implement
    public interface DoneShowingTermsCallback
    {
        public void doneShowingTerms();
    }

    // Members
    DoneShowingTermsCallback callback;
    String termsToDisplay;
    FrameLayout terms_container;
    WebView wv_terms;
    Activity callingActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "in TermsFragment.onCreateView");
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenTerms");
        return inflater.inflate(R.layout.terms_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(LOG_TAG, "in TermsFragment.onAttach");
        super.onAttach(activity);
        callingActivity = activity;
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try
        {
            // Casting here makes a host activity that lacks the callback fail as soon as the
            // fragment attaches, not later when the callback is first used.
            this.callback = (DoneShowingTermsCallback) activity;
        }
        catch(ClassCastException e)
        {
            ErrorDialog.GACrashRecord(this.getActivity(),e);
            Log.e(LOG_TAG, "containing activity is not implementing required DoneShowingTermsCallback method", e);
            // Rethrown so attaching still fails after the cast failure is recorded and logged.
            throw new ClassCastException(activity.toString() + " must implement DoneShowingTermsCallback");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initialize data elements
        initializeUiElements(view);
    }

    @Override
    public void onResume()
    {
        Log.d(LOG_TAG, "in TermsFragment.onResume");
        super.onResume();
        // Let's retrieve the data elements that the calling activity has passed to us via the bundle object
        // and use them to initialize the UI elements in the fragment
        extractDataFromBundle();
        setupUi();
    }

    // Initializes UI elements in the fragment
    private void initializeUiElements(View view)
    {
        Log.d(LOG_TAG, "in TermsFragment.initializeUiElements");
        terms_container = (FrameLayout) view.findViewById(R.id.terms_container);
        wv_terms = (WebView) view.findViewById(R.id.termsWebView);
    }

    // Extracts data from the bundle
    private void extractDataFromBundle()
    {
        Log.d(LOG_TAG, "in TermsFragment.extractDataFromBundle");
        // Retrieve data elements that the calling activity has passed to us via the bundle object
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // A missing or null "terms" entry yields null, and the host is then told the terms
            // cannot be read.
            termsToDisplay = bundle.getString("terms");
            if(termsToDisplay == null)
            {
                Log.e(LOG_TAG, "cannot access terms to display");
                callback.doneShowingTerms();
            }
        }
    }

    // setup the UI in the fragment based on the passed in data
    private void setupUi()
    {
        Log.d(LOG_TAG, "in TermsFragment.setupUi");
        // Null or empty text leaves whatever the WebView already shows. Otherwise the text is
        // loaded as UTF-8 HTML with no base URL.
        if(!TextUtils.isEmpty(termsToDisplay))
            wv_terms.loadDataWithBaseURL(null, termsToDisplay, "text/html", "UTF-8", null);
    }

    @Override
    public void onPause()
    {
        Log.d(LOG_TAG, "in TermsFragment.onPause");
        super.onPause();
    }

    @Override
    public void onStart()
    {
        Log.d(LOG_TAG, "in TermsFragment.onStart");
        super.onStart();
    }

    public void setTermsToDisplay(String terms)
    {
        // Note we implicitly assume here that the view has already been created
        // before this method is called
        this.termsToDisplay = terms;
        // Uses wv_terms, which is only assigned in onViewCreated.
        this.setupUi();
    }
}
