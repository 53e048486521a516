/*
 * Runs an itinerary request as a fragment added by tag with no view. In onStart it launches
 * CreateItineraryTask, whose setItineraryId callback starts AddToItineraryTask with that id plus
 * the stored search and result ids. Progress text, the returned Itinerary or an ErrorMessage are
 * all reported through OnGetItineraryListener.onGetItineraryProgressUpdate on the host. The static
 * start and stop add and remove the fragment and set the shared isRunning flag. onPause cancels
 * both tasks while that flag is set.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;

import java.util.HashMap;

public class GetItineraryFragment extends Fragment implements
        FTTRestAPI.CreateItineraryCallback,
        FTTRestAPI.AddToItineraryCallback {
    /**
     * The tag start adds the fragment under and stop looks it up by, so at most one fragment under
     * this tag is removed per stop call.
     */
    private static final String FRAGMENT_NAME = "getItinerary";
    FTTRestAPI.CreateItineraryTask createTask;
    FTTRestAPI.AddToItineraryTask addTask;
    private String itineraryId;
    private OnGetItineraryListener ourListener;
    /**
     * Static, so it is shared by every instance. start sets it, and stop and onPause clear it.
     */
    public static boolean isRunning = false; // set while the itinerary request is in progress

    private static String LOG_TAG = "FTTRestAPI";

    public static GetItineraryFragment newInstance() {
        Log.d(LOG_TAG, "In GetItineraryFragment.newInstance");
        GetItineraryFragment fragment = new GetItineraryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the first progress text for the caller to display. The fragment begins its work only
     * when the committed transaction runs and the fragment reaches onStart.
     */
    public static String start(Activity callingActivity) {
        isRunning = true;
        FragmentManager fragmentManager = callingActivity.getFragmentManager();
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        GetItineraryFragment frag = newInstance();
        fTransaction.add(frag, FRAGMENT_NAME).commit();
        Log.d(LOG_TAG, "Fragment should be starting now . . .");
        return getInitialProgressMessage();
    }

    /**
     * If no fragment is registered under the tag, nothing is removed, but isRunning is still
     * cleared.
     */
    public static void stop(Activity callingActivity) {
        isRunning = false;
        Log.d(LOG_TAG, "In GetItineraryFragment.stop");
        FragmentManager fm = callingActivity.getFragmentManager();
        Fragment frag = fm.findFragmentByTag(FRAGMENT_NAME);
        if (frag != null) {
            FragmentTransaction fTransaction = fm.beginTransaction();
            fTransaction.remove(frag).commit();
        }
        Log.d(LOG_TAG, "Fragment removed");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(LOG_TAG, "In GetItineraryFragment.onAttach");
        try {
            ourListener = (OnGetItineraryListener) activity;
            if (addTask != null) {
                addTask.attach(this);
            }
            if (createTask != null) {
                createTask.attach(this);
            }
        } catch (ClassCastException e) {
            // send a record of exception to Google Analytics
            ErrorDialog.GACrashRecord(getActivity(),e);
            throw new ClassCastException(activity.toString() + " must implement " +
                    "OnGetItineraryListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ourListener = null;
        if (isRunning) {
            if (addTask != null) {
                addTask.cancel(true);
            }
            if (createTask != null) {
                createTask.cancel(true);
            }
            isRunning =  false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ourListener = (OnGetItineraryListener) getActivity();
    }

    public static String getInitialProgressMessage() {
        return "About to finalize your itinerary with the BookIt servers";
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "In GetItineraryFragment.onStart");
        askServerToCreateItinerary();
    }

    private void askServerToCreateItinerary() {
        Log.d(LOG_TAG, "In GetItineraryFragment.askServerToCreateItinerary");
        if (ourListener != null) {
            ourListener.onGetItineraryProgressUpdate("Attempting to create itinerary", null, null);
        }
        createTask = new FTTRestAPI.CreateItineraryTask(this);
        createTask.execute();
    }

    @Override
    public void setItineraryId(String newItineraryId) {
        Log.d(LOG_TAG, "In GetItineraryFragment.setItineraryId");
        Log.d(LOG_TAG, "new itineraryId: " + newItineraryId);
        itineraryId =  newItineraryId;

        if (ourListener != null) {
            ourListener.onGetItineraryProgressUpdate("Retrieving itinerary information from server", null, null);
        }
        askServerToReturnItineraryObject();
    }

    /**
     * The three parameter values are taken at call time. The search and result ids come from
     * stored preferences for the current activity.
     */
    private void askServerToReturnItineraryObject() {
        Log.d(LOG_TAG, "In GetItineraryFragment.askServerToReturnItineraryObject");
        addTask = new FTTRestAPI.AddToItineraryTask(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("itineraryId", itineraryId);
        params.put("search", GlobelPrefGetterSetter.getSearchId(getActivity()));
        params.put("resultId", GlobelPrefGetterSetter.getResultId(getActivity()));
        addTask.execute(params);
    }

    /**
     * Progress updates pass text with null error and itinerary. Success passes "" with the
     * itinerary, and failure passes "" with the error.
     */
    public interface OnGetItineraryListener {
        public void onGetItineraryProgressUpdate(String progessStatusText, ErrorMessage errorMessage, Itinerary returnedItinerary);
    }

    @Override
    public void processItineraryObject(Itinerary returnedItinerary) {
        Log.d(LOG_TAG, "in processItineraryObject");
        if (ourListener != null) {
            ourListener.onGetItineraryProgressUpdate("", null, returnedItinerary);
        }
    }

    @Override
    public void onError(ErrorMessage errorMessage) {
        if (ourListener != null) {
            ourListener.onGetItineraryProgressUpdate("", errorMessage, null);
        }
    }

}
