/*
 * Shows one row per booking summary, with a date range and a hotel, flight or car section that is
 * shown only when that booking has it. A row view is inflated only when none is recycled, and its
 * date and arrow views are kept in a holder tag for reuse. The two-pane resource flag is read once
 * and decides whether each row's selection arrow is hidden. Each section's visibility is set on
 * every bind, so a recycled row never keeps a section from the booking it showed before.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.members.BookingSummary;
import com.dralatia.helpers.CalendarHelper;

import java.util.ArrayList;
import java.util.List;

public class BookingHistoryAdapter extends BaseAdapter {

	List<BookingSummary> bookingSummaryList;
	Context mContext;
	LayoutInflater inflater;
	boolean multipanel;
	
	public BookingHistoryAdapter(Context context, List<BookingSummary> reservations) {
		mContext = context;

		// A null list becomes an empty list, so getCount returns 0 and no later call has to check
		// for null.
		if (reservations == null) {
			bookingSummaryList = new ArrayList<BookingSummary>(0);
		} else {
			// The caller's list is kept by reference, so later changes to it show up here without
			// any copying.
			bookingSummaryList = reservations;
		}
		
		// Read once, so the arrow rule is fixed for this adapter's whole life.
		multipanel = context.getResources().getBoolean(R.bool.has_two_panes);
	}

	@Override
	public int getCount() {
		return bookingSummaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookingSummaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the booking's own id, not its position in the list.
		return bookingSummaryList.get(position).bookingId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first bind and then reused.
		if (inflater == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		View vi = convertView;
		BookingHolder holder; 
		
		// Only a fresh row is inflated and has its holder built; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.booking_history_item, null);
			
			holder = new BookingHolder();
			holder.dateRange = (TextView) vi.findViewById(R.id.booking_history_date_range);
			holder.arrow = (ImageView) vi.findViewById(R.id.imageView);
			
			vi.setTag(holder);
		} else {
			holder = (BookingHolder) convertView.getTag();
		}
		
		// hide our little selection arrow if we're in a larger layout mode
		if(multipanel) {
			// The arrow is only ever hidden, never made visible again; this holds because the flag
			// cannot change between binds.
			holder.arrow.setVisibility(View.GONE);
		}

		// Unlike the date and arrow views, this view is looked up again on every bind.
		TextView carConfirmation = (TextView)vi.findViewById(R.id.booking_car_confirmation);

		BookingSummary summary = bookingSummaryList.get(position);
		
		// Gives "from - to", built from the two converted date strings with a spaced dash between
		// them.
		holder.dateRange.setText(CalendarHelper.BIDateTimeStringToDateString(summary.fromDate) + " - " + CalendarHelper.BIDateTimeStringToDateString(summary.toDate));

		// If hasHotel then render hotel info
		if(!TextUtils.isEmpty(summary.hotelName)){
			
			vi.findViewById(R.id.booking_history_hotel_layout).setVisibility(View.VISIBLE);
			TextView hotelName = (TextView)vi.findViewById(R.id.booking_history_hotel);
			TextView hotelConfirmation = (TextView)vi.findViewById(R.id.booking_history_confirmation);
			
			// Names longer than 15 characters are cut short; a 20-character name shows its first
			// 15 characters plus "...", 18 in all.
			if (summary.hotelName != null && summary.hotelName.length() > 15) {
				hotelName.setText(summary.hotelName.subSequence(0, 15) + "...");
			} else {
				hotelName.setText(summary.hotelName);
			}
			
			// The confirmation text comes from the status map under "hotel".
			hotelConfirmation.setText(summary.status.get("hotel"));
		} else {
			vi.findViewById(R.id.booking_history_hotel_layout).setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(summary.flightFromLocation)){
			vi.findViewById(R.id.booking_history_flight_layout).setVisibility(View.VISIBLE);
			TextView flightDirection = (TextView)vi.findViewById(R.id.booking_history_flight);
			TextView flightConfirmation = (TextView)vi.findViewById(R.id.booking_flight_confirmation);
			
			// Renders as "origin → destination".
			flightDirection.setText(summary.flightFromLocation + " \u2192 " + summary.flightToLocation);
			flightConfirmation.setText(summary.status.get("flight"));
		} else {
			vi.findViewById(R.id.booking_history_flight_layout).setVisibility(View.GONE);
		}
		
		LinearLayout carHistory = (LinearLayout)vi.findViewById(R.id.booking_history_car_layout);
		// The car section depends only on whether status has a "car" key, whereas hotel and flight
		// depend on non-empty name fields.
		if(summary.status.containsKey("car")) {
			carHistory.setVisibility(View.VISIBLE);
			carConfirmation.setText(summary.status.get("car"));
		} else {
			carHistory.setVisibility(View.GONE);
		}

		return vi;
	}
	
	private static class BookingHolder {
		TextView dateRange;
		ImageView arrow;
	}
}
