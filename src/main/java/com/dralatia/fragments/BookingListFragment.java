/*
 * Shows the user's booking history as a list. onCreate starts a background fetch and builds a
 * spinner dialog that cannot be cancelled. The fetch's callbacks fill the list or show an error
 * alert. Pause and resume detach and re-attach the fetch while it runs, and rebuild the dialog for
 * the current activity. Tapping a row hands the adapter's item id, as a string, to the host
 * activity.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatia.BIApplication;
import com.dralatia.R;
import com.dralatia.adapter.BookingHistoryAdapter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.members.BookingSummary;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;

import java.util.List;

public class BookingListFragment extends ListFragment implements FTTRestAPI.ReservationHistoryCallback{

	BookingListCallback mCallback;
	ProgressDialog loadingDialog;
	List<BookingSummary> bookingSummaryList;
	
	FTTRestAPI.ReservationHistoryTask task;
	
	public static BookingListFragment newInstance(){
		BookingListFragment fragment = new BookingListFragment();
		return fragment;
	}
	
	public interface BookingListCallback{
		public void onDisplayBookingDetails(String id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_hotel_room_selection, container, false);
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps this object, and with it the task field, across activity
		// re-creation. onCreate, and so the fetch, then runs once rather than on every rotation.
		setRetainInstance(true);
		task = new FTTRestAPI.ReservationHistoryTask(this);
		task.execute();
		// The dialog is built here. onResume rebuilds it for the current activity and shows it while the task is still running.
		setLoadingDialog();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// isRunning is checked so that only a fetch still in progress is detached. A finished task
		// is left alone.
		if(task != null && task.isRunning)
			task.detach();
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog dismissed in onPause belonged to the earlier activity, so a new one is built
		// from getActivity() before it is shown again.
		if(task != null && task.isRunning){
			task.attach(this);
			setLoadingDialog();
			loadingDialog.show();
		}
	}
	
	private void setLoadingDialog(){
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("Retrieving your Booking Itinerary");
		loadingDialog.setCancelable(false);
	}

	@Override
	public void processResponse(List<BookingSummary> reservations, int statusCode) {
		// Only status 200 fills the list. Any other status leaves the list as it was, but the
		// dialog below is still closed.
		if(statusCode == 200){
			bookingSummaryList = reservations;
			setListAdapter(new BookingHistoryAdapter(getActivity(), reservations));
			
			
			BIApplication.getInstance().trackScreen("BookItAnalyticsScreenReservationList");
		}
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
	}

	@Override
	public void onError(ErrorMessage errorMessage) {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
		// errorMessage is dereferenced with no null check. Its message text is what the alert
		// shows.
		ErrorDialog.showErrorAlert(getActivity(), errorMessage.message);
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement BookingListCallback. If it does not, the cast
			// failure is recorded and thrown again, so the fragment cannot attach.
			mCallback = (BookingListCallback) activity;
		}catch(ClassCastException e){
			ErrorDialog.GACrashRecord(getActivity(), e);
			
			throw new ClassCastException(activity.toString()
	                + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The id sent on is whatever the adapter's getItemId returns for that row, turned into a
		// decimal string.
		mCallback.onDisplayBookingDetails(String.valueOf(getListAdapter().getItemId(position)));
	}
}
