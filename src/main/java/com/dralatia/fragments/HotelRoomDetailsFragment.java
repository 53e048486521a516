/*
 * Shows one hotel room's details in a retained fragment. After inflation, setupUI binds the views;
 * a caller then passes a Room to updateView. updateView finds the matching Rate in AppResultData,
 * using the hotel id from preferences, and fills in the title, prices, description and first
 * image. The host activity must implement OnRoomSelectedListener: the select button reports the
 * room id to it. Tapping the image opens ImagePagerActivity with every image URL of the room.
 * updateView writes to views that only exist after onViewCreated, so it must be called after that
 * point.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.ImagePagerActivity;
import com.dralatia.data.Image;
import com.dralatia.data.Rate;
import com.dralatia.data.Room;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.helpers.HTMLHelper;
import com.dralatia.helpers.ImageLoaderHelper;
import com.dralatia.utilities.ErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HotelRoomDetailsFragment extends Fragment {
	private OnRoomSelectedListener mListener;
	private Room room;

	ImageView roomImage;
	Button select;
	TextView avgPrice, title, price, priceType;

	WebView description;

    ImageLoader imageLoader;
    DisplayImageOptions diOptions;

    public static HotelRoomDetailsFragment newInstance() {
        HotelRoomDetailsFragment fragment = new HotelRoomDetailsFragment();
		return fragment;
	}

	public HotelRoomDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The loader and its display options are created once per fragment instance and are reused
        // for every image this fragment shows.
        imageLoader = ImageLoader.getInstance();
        diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();
        // Keeps this fragment object, and with it the room field, across activity recreation; the
        // views are still rebuilt through onCreateView and onViewCreated.
        setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_hotel_room_details, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupUI(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores the room so the select button can later report its id. Every view field written here
	 * comes from setupUI, so this must run after onViewCreated.
	 */
	public void updateView(Room room) {
		this.room = room;

		String roomCode = GlobelPrefGetterSetter.getHotelId(getActivity());
		String packageType = GlobelPrefGetterSetter.getPackageType(getActivity());

		if (room != null) {
			// Any non-empty package type first sets "total per guest". The next step replaces this
			// with the rate's own total type, and the earlier text stays only if that read throws.
			if (!TextUtils.isEmpty(packageType))
				priceType.setText("total per guest");
			// The rate is found from the hotel id kept in preferences plus this room's id.
			Rate rate = AppResultData.getInstance().getRateFromHotelAndRoomId(roomCode, room.id);
			try {
				priceType.setText(rate.resultsTotalType.toLowerCase());
			} catch (Exception e) {
				ErrorDialog.GACrashRecord(getActivity(), e);
				e.printStackTrace();
			}

			// The display rate supplies the price and base strings that match the current package
			// type.
			Rate.DisplayRate displayRate = rate.getDisplayRate(packageType);

			title.setText(room.name);

			// Groups thousands and keeps no decimals, e.g. 1234 becomes "1,234".
			DecimalFormat df = new DecimalFormat("#,###");
			// Removes "$" and "," so parseDouble accepts the text, e.g. "$1,234.50" becomes
			// "1234.50".
			String priceVal = displayRate.price.replace("$", "").replace(",", "");
			String baseVal = displayRate.base.replace("$", "").replace(",", "");

            // For hfc, hf and hc the price is rounded up, and the base is divided by the number of
            // adults and then rounded up. For example, a base of 1000 with 3 adults gives 333.33,
            // shown as "$334".
            if (packageType.equalsIgnoreCase("hfc")) {
                price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(priceVal))));
                avgPrice.setText("$" + df.format((int) Math.ceil(Double.parseDouble(baseVal) / GlobelPrefGetterSetter.getSearchObj(getActivity()).getTotalNumberAdults())));
            }else if (packageType.equalsIgnoreCase("hf")) {
                price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(priceVal))));
                avgPrice.setText("$" + df.format((int) Math.ceil(Double.parseDouble(baseVal) / GlobelPrefGetterSetter.getSearchObj(getActivity()).getTotalNumberAdults())));
            }else if (packageType.equalsIgnoreCase("hc")) {
                price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(priceVal))));
                avgPrice.setText("$" + df.format((int)Math.ceil(Double.parseDouble(baseVal) / GlobelPrefGetterSetter.getSearchObj(getActivity()).getTotalNumberAdults())));
            }else{
                // Any other package type, including an empty one, rounds both values down and does
                // not divide by adults: 1234.9 becomes "$1,234".
                price.setText("$" + df.format((int)Math.floor(Double.parseDouble(priceVal))));
                avgPrice.setText("$" + df.format((int)Math.floor(Double.parseDouble(baseVal))));
            }

			// setPaintFlags replaces every paint flag with strike-through, so the base value is
			// shown as a crossed-out comparison price.
			avgPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The description HTML is wrapped by HTMLHelper and loaded as UTF-8 text/html with no
			// base URL.
			description.loadDataWithBaseURL(null, HTMLHelper.wrapHotelHTML(room.description), "text/html", "UTF-8", null);
			// A null or empty list hides the image; otherwise element 0 is shown.
			if(room.images==null || room.images.isEmpty())
			{
				roomImage.setVisibility(View.GONE);
			}else {
				roomImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(room.images.get(0).url, roomImage, diOptions);
				// Set again on each update; the listener opens the pager for the room passed in
				// this call.
				roomImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showImagePager(room);
						view.requestFocusFromTouch();
					}
				});
			}

		}
	}

	/**
	 * Copies every image URL in list order and starts the pager at index 0, the same image the
	 * thumbnail shows. A screen view is tracked first.
	 */
	private void showImagePager(Room room) {
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomPhotos");
		ArrayList<String> imageList = new ArrayList<>();
		for (Image image : room.images)
			imageList.add(image.url);
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("images", imageList);
		intent.putExtra("imagesIndex", 0);
		getActivity().startActivity(intent);
	}

	private void setupUI(View v) {

		// Looks up each view by id in the inflated layout; the select click reports the id of the
		// room last given to updateView.
		select = (Button) v.findViewById(R.id.BIHotelCardS_bt_select);
		avgPrice = (TextView) v.findViewById(R.id.BIHotelCardS_txt_avg_rate);
		title = (TextView) v.findViewById(R.id.BIHotelCardS_txtTitleR);
		price = (TextView) v.findViewById(R.id.BIHotelCardS_txtPriceR);
		description = (WebView) v.findViewById(R.id.BIHotelCardS_txtDescriptionR);
        priceType = (TextView) v.findViewById(R.id.tv_avg_textR);
        select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRoomSelected(room.id);
			}
		});
        roomImage = (ImageView)v.findViewById(R.id.room_image);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnRoomSelectedListener; otherwise the crash is recorded
		// and a ClassCastException is thrown, which stops the attach.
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
		// Cleared on detach so the fragment no longer refers to the old activity.
		mListener = null;
	}

	/**
	 * The roomCode argument receives room.id.
	 */
	public interface OnRoomSelectedListener {
		void onRoomSelected(String roomCode);
	}

}
