/*
 * Lists the rooms of one hotel, found in AppResultData by its hotel code, in a ListFragment.
 * newInstance looks up the AppHotel and also keeps the code in the arguments. onCreate repeats the
 * lookup when the field is empty, then builds the HotelRoomsAdapter and tracks a screen view. The
 * has_two_panes resource picks the behaviour. In two-pane mode a room is shown in the details pane
 * at start, and each click updates that pane and the row highlight. In single-pane mode a click
 * reports the room id as the selection. The host activity must implement OnRoomSelectedListener.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.adapter.HotelRoomsAdapter;
import com.dralatia.data.Room;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.utilities.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

public class HotelRoomsFragment extends ListFragment {

    private AppHotel appHotel;
    private HotelRoomsAdapter adapter;
    private OnRoomSelectedListener mListener;

    /**
     * Position of the last clicked row, 0 at start; it is used to show the select button again on
     * the previously chosen row.
     */
    private int currentIndex = 0;

    public HotelRoomsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HotelRoomsFragment.
     */
    public static HotelRoomsFragment newInstance(String hotelCode) {
        HotelRoomsFragment fragment = new HotelRoomsFragment();
        // appHotel is set here; the hotel code is kept in the arguments so onCreate can look it up again.
        fragment.appHotel = AppResultData.getInstance().getHotelById(hotelCode);
        Bundle args = new Bundle();
        args.putString("hotelCode", hotelCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_hotel_room_selection, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment through the empty constructor, appHotel is null,
        // so the hotel is looked up again from the stored code.
        if (appHotel == null && getArguments() != null) {
            appHotel = AppResultData.getInstance().getHotelById(getArguments().getString("hotelCode"));
        }
        // appHotel must be non-null by here, because its room list and id feed the adapter.
        adapter = new HotelRoomsAdapter(getActivity(), appHotel.getRoomListAsArray(), appHotel.id);

        // The current search object is sent as a custom dimension with the screen view.
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(getActivity()));
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomResults", customDimensionObjectList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, once the list view from onCreateView exists.
        setListAdapter(adapter);

        // In two-pane mode, when the hotel has any rooms, row currentIndex (0 on first start) is
        // checked and its Room is sent to the host so the details pane starts filled.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            int size = appHotel.getRoomListAsArray().size();
            if (appHotel.getRoomListAsArray().size() > 0 && currentIndex <= size) {
                adapter.selectedItem = 0;
                getListView().setItemChecked(currentIndex, true);
                getListView().setSelected(true);
                mListener.onDisplayRoomDetails(adapter.getItem(currentIndex));
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            mListener.onDisplayRoomDetails(adapter.getItem(position));
            adapter.selectedItem = position;
            if (currentIndex >= getListView().getFirstVisiblePosition() && currentIndex <= getListView().getLastVisiblePosition()) {
                View v1 = l.getChildAt(currentIndex - l.getFirstVisiblePosition());
                HotelRoomsAdapter.ViewHolderRoom holder = (HotelRoomsAdapter.ViewHolderRoom) v1.getTag();
                holder.btnSelect.setVisibility(View.VISIBLE);
            }
            HotelRoomsAdapter.ViewHolderRoom holder = (HotelRoomsAdapter.ViewHolderRoom) v.getTag();
            holder.btnSelect.setVisibility(View.INVISIBLE);
        } else {
            // Single-pane mode skips the details step and reports the chosen room id straight
            // away.
            mListener.onRoomSelected(adapter.getItem(position).id);
        }
        // Updated in both modes, so the next click knows which row came before.
        currentIndex = position;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement this fragment's own OnRoomSelectedListener; otherwise the error
        // is recorded and a ClassCastException is thrown.
        try {
            mListener = (OnRoomSelectedListener) activity;
        } catch (ClassCastException e) {
            ErrorDialog.GACrashRecord(getActivity(), e);
            throw new ClassCastException(activity.toString() + " must implement " + "OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * onRoomSelected carries a room id; onDisplayRoomDetails carries the whole Room for the
     * details pane.
     */
    public interface OnRoomSelectedListener {
        void onRoomSelected(String roomCode);

        void onDisplayRoomDetails(Room room);
    }


}
