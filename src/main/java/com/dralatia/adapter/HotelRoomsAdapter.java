/*
 * Feeds the room list for one hotel: each row shows a room's name, first image, price, per-adult
 * average and package message, with the rate found in AppResultData by hotel id and room id. The
 * constructor fixes the package type, hotel id and pane mode, and getView reads them on each call
 * while re-reading the search object from preferences for adult counts and the flight check. In
 * two-pane layouts rows skip the image pager and the expandable description; in single-pane
 * layouts More Info toggles an HTML description shown in a WebView. selectedItem is set from
 * outside and hides that row's select button.
 */
package com.dralatia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.ImagePagerActivity;
import com.dralatia.data.Image;
import com.dralatia.data.Rate;
import com.dralatia.data.Room;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.data.appResultData.AppRoom;
import com.dralatia.helpers.HTMLHelper;
import com.dralatia.utilities.BIUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HotelRoomsAdapter extends BaseAdapter {

	private static String LOG_TAG = "HotelRoomAdapter";
	ArrayList<AppRoom> roomList;
	String packageType = null;
	String hotelId = null;
	/**
	 * Overwritten on every getView with the description of the room being bound.
	 */
	String description = null;
	Context mContext;
	AppResultData appResultData;
	/**
	 * Static, so all instances share one loader; each constructor reassigns it to the ImageLoader
	 * singleton.
	 */
	protected static ImageLoader imageLoader;
	/**
	 * Row whose select button is hidden; -1 means none.
	 */
	public int selectedItem = -1;

	/**
	 * callingActivity must be an Activity because it is cast for the preference read; a null or
	 * empty list becomes a new empty list, so getCount returns 0.
	 */
	public HotelRoomsAdapter(Context callingActivity, ArrayList<AppRoom> list,
			String hotelId) {
		mContext = callingActivity;

		if (list == null || list.isEmpty()) {
			Log.e(LOG_TAG, "received empty roomlist");
			roomList = new ArrayList<AppRoom>();
		} else
			roomList = list;
		this.hotelId = hotelId;
		appResultData = AppResultData.getInstance();
		packageType = GlobelPrefGetterSetter
				.getPackageType((Activity) callingActivity);
		imageLoader = ImageLoader.getInstance();
		// Pane mode comes from a boolean resource and is read once here, so it follows the device
		// configuration at construction.
		isMultiPanel = mContext.getResources().getBoolean(R.bool.has_two_panes);
	}

	public static class ViewHolderRoom {
		TextView title;
		ImageView roomImage;
		TextView price;
		TextView avgPrice;
		TextView moreInfo;
		public TextView btnSelect;
		WebView description;
		TextView priceType;
	}


	/**
	 * True in two-pane layouts, where room images get no pager listener and no description is
	 * offered.
	 */
	boolean isMultiPanel;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderRoom viewHolder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.ftt_room_card_layout,
					parent, false);

			viewHolder = new ViewHolderRoom();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtTitleR);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtPriceR);
			viewHolder.avgPrice = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txt_avg_rate);
			viewHolder.moreInfo = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_moreInfo);
			viewHolder.roomImage = (ImageView) convertView
					.findViewById(R.id.room_image);
			viewHolder.description = (WebView) convertView
					.findViewById(R.id.BIHotelCardS_txtDescriptionR);
			viewHolder.priceType = (TextView) convertView
					.findViewById(R.id.tv_avg_textR);
			viewHolder.btnSelect = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_bt_selectR);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderRoom) convertView.getTag();
		}

		// Final copy so the More Info listener can relayout this row.
		final View row = convertView;
		viewHolder.btnSelect
				.setVisibility(selectedItem == position ? View.INVISIBLE
						: View.VISIBLE);
		final AppRoom room = roomList.get(position);
		description = room.description;
		// Rows with images show the first one, with the pager listener only in single-pane mode;
		// rows without images hide the image view.
		if (room != null && room.images != null && room.images.size() > 0) {
			viewHolder.roomImage.setVisibility(View.VISIBLE);
			String imageUrl = room.images.get(0).url;
			imageLoader.displayImage(imageUrl, viewHolder.roomImage);
			
			if(!isMultiPanel)
				viewHolder.roomImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showImagePager(room);
							v.requestFocusFromTouch();
						}
					});
				
		} else {
			viewHolder.roomImage.setVisibility(View.GONE);
		}

		viewHolder.title.setText(room.name);
		// The WebView gets the room HTML wrapped by HTMLHelper; More Info is hidden when there is
		// no description or in two-pane mode.
		if(!isMultiPanel && description != null) {
			viewHolder.moreInfo.setVisibility(View.VISIBLE);
			viewHolder.description.loadData(HTMLHelper.wrapHotelHTML(description),
					"text/html", "UTF-8");
		} else {
			viewHolder.moreInfo.setVisibility(View.GONE);
		}

		// Formatting follows the hotel list: strip $ and commas, then for hfc, hf and hc round the
		// price up and divide the base by the adult count before rounding up, otherwise round both
		// down. Example: base "$1,200.00" with 3 adults shows $400.
		Rate rate = appResultData.getRateFromHotelAndRoomId(hotelId, room.id);
		Rate.DisplayRate dr = rate.getDisplayRate(packageType);
		DecimalFormat df = new DecimalFormat("#,###");

		String price = dr.price;
		price = price.replace("$", "");
		price = price.replace(",", "");

		String avgPrice = dr.base;
		avgPrice = avgPrice.replace("$", "");
		avgPrice = avgPrice.replace(",", "");

		if (packageType.equalsIgnoreCase("hfc")) {
			viewHolder.price.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(price))));
			viewHolder.avgPrice.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(avgPrice)
							/ GlobelPrefGetterSetter.getSearchObj(
									(Activity) mContext).getTotalNumberAdults())));
		} else if (packageType.equalsIgnoreCase("hf")) {
			viewHolder.price.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(price))));
			viewHolder.avgPrice.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(avgPrice)
							/ GlobelPrefGetterSetter.getSearchObj(
									(Activity) mContext).getTotalNumberAdults())));
		} else if (packageType.equalsIgnoreCase("hc")) {
			viewHolder.price.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(price))));
			viewHolder.avgPrice.setText("$"
					+ df.format((int) Math.ceil(Double.parseDouble(avgPrice)
							/ GlobelPrefGetterSetter.getSearchObj(
									(Activity) mContext).getTotalNumberAdults())));
		} else { // just hotel
			viewHolder.price.setText("$"
					+ df.format((int) Math.floor(Double.parseDouble(price))));
			viewHolder.avgPrice.setText("$"
					+ df.format((int) Math.floor(Double
							.parseDouble(avgPrice))));
		}

		viewHolder.avgPrice.setPaintFlags(16);

		// A null resultsTotalType is caught and the label cleared.
		try {
			viewHolder.priceType.setText(rate.resultsTotalType.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.priceType.setText("");
		}

		// The message view is looked up here, not cached in the holder. Its text is the rate's
		// package message, a line about changing the flight when the search includes one, then the
		// room promotion on its own line when not empty.
		if (!packageType.isEmpty()) {
			TextView packageMsg = (TextView) convertView
					.findViewById(R.id.packageMessage);
			packageMsg.setVisibility(View.VISIBLE);
			AppHotel hotel = appResultData.getHotelById(hotelId);
			String roomPromotion = BIUtility.getHotelRoomPromotional(hotel,rate);
			String pkgMsg = dr.packageMessage;

			if (GlobelPrefGetterSetter.getSearchObj((Activity) mContext)
					.doesIncludeAFlight()) {
				pkgMsg = pkgMsg + "\n You can change this flight in the next step";
			}

			if (TextUtils.isEmpty(roomPromotion)) {
				packageMsg.setText(pkgMsg);
			} else {
				packageMsg
						.setText(pkgMsg + "\n" + roomPromotion);
			}

		}

		// Final alias so the listener toggles the holder this row was bound with.
		final ViewHolderRoom room1 = viewHolder;
		viewHolder.moreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the description between GONE and VISIBLE, swaps the link text and
				// sends an analytics event carrying the row position.
				if (room1.description.getVisibility() == View.VISIBLE) {
					room1.moreInfo.setText("More Info");
					room1.description.setVisibility(View.GONE);
					BIApplication.getInstance().trackEvent(
							"BookItAnalyticsEventCategoryUserInteraction",
							"BookItAnalyticsEventActionRoomDetail",
							"BookItAnalyticsEventLabelExpand",
							position);
				} else {
					room1.description.setVisibility(View.VISIBLE);
					room1.moreInfo.setText("Less Info");
					BIApplication.getInstance().trackEvent(
							"BookItAnalyticsEventCategoryUserInteraction",
							"BookItAnalyticsEventActionRoomDetail",
							"BookItAnalyticsEventLabelCollapse",
							position);
				}
				// The row height changes with the description, so the row is measured again.
				row.requestLayout();
			}
		});

		
		return convertView;
	}


	/**
	 * Logs the photos screen, then opens the pager on the first of all the room's image URLs.
	 */
	private void showImagePager(AppRoom room) {
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomPhotos");
		ArrayList<String> photos = new ArrayList<String>();
		for (Image img : room.images) {
			photos.add(img.url);
		}
		Intent i = new Intent(mContext, ImagePagerActivity.class);
		i.putExtra("images", photos);
		i.putExtra("imagesIndex", 0);
		mContext.startActivity(i);
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	/**
	 * Declared as Room though the list holds AppRoom, so callers needing AppRoom fields must cast.
	 */
	@Override
	public Room getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Throws from ArrayList.get for positions outside the list.
	 */
	public String getStringRoomId(int position) {
		return roomList.get(position).id;
	}
}
