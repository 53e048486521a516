/*
 * Builds or refills one flight search result card. renderUI inflates the cell layout only when no
 * recycled view is passed in. It caches child views in a ViewHolder kept as the view's tag, then
 * fills in the flight class, the per-leg rows and the price area. For each rendered direction,
 * renderFlightSegments writes the summary fields, adds a direction header and then adds one
 * inflated row per segment. The static inflater and imageLoader are set inside renderUI, and the
 * inflater is nulled again before it returns, so the private helpers only work while a renderUI
 * call is running.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.utilities.BIUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlightSearchResultsCell {

	/**
	 * OUTBOUND and RETURN also serve as indexes into flight.legs, so they must stay 0 and 1;
	 * ROUND_TRIP, or any other value, renders both leg 0 and leg 1.
	 */
	public static final int OUTBOUND = 0;
	public static final int RETURN = 1;
	public static final int ROUND_TRIP = 2;

	/**
	 * Taken from the Context of each renderUI call and cleared when that call returns.
	 */
	static LayoutInflater inflater;
	static List<FlightLegSegment> segments;
	protected static ImageLoader imageLoader;

	private static String LOG_TAG = "FlightSearchResultsCell";

	/**
	 * Shows both the price and the select button, and prices without comparing to an earlier
	 * package rate.
	 */
	public static View renderUI(Context mContext, View convertView,
			AppFlight flight, AppRate rate, int CURRENT_LEG) {

		return renderUI(mContext, convertView, flight, rate, CURRENT_LEG,
				false, false);
	}

	public static View renderUI(Context mContext, View convertView,
			AppFlight flight, AppRate rate, int CURRENT_LEG, boolean hidePrice,
			boolean hideSelect) {
		return renderUI(mContext, convertView, flight, rate, CURRENT_LEG,
				hidePrice, hideSelect, null);
	}

	public static View renderUI(Context mContext, View convertView,
			AppFlight flight, AppRate rate, int CURRENT_LEG, boolean hidePrice,
			boolean hideSelect, AppRate oldPackageRate) {
		// Must be set before renderSegment runs, because renderSegment loads each airline logo
		// through this field.
		imageLoader = ImageLoader.getInstance();

		LinearLayout holderView = new LinearLayout(mContext);
		ViewHolder holder = null;
		// Held in a static field rather than a local so that renderSegmentHeader and renderSegment
		// can inflate their rows with it.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flight_search_result_cell,
					null);

			holder = new ViewHolder();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view whose tag was never set yields a null holder, so one is created and its
		// view lookups are filled lazily below.
		if (holder == null) {
			holder = new ViewHolder();
		}
		/*********
		 * Setting up the values for the UI, pretty much all the text fields
		 ********/

		if (holder.tv_flightClass == null) {
			holder.tv_flightClass = (TextView) convertView
					.findViewById(R.id.tv_flight_class);
		}
		holder.tv_flightClass.setText(flight.flightClass);

		if (holder.tv_totalTime == null) {
			holder.tv_totalTime = (TextView) convertView
					.findViewById(R.id.tv_total_time);
		}
		if (holder.tv_totalTimeToTime == null) {
			holder.tv_totalTimeToTime = (TextView) convertView
					.findViewById(R.id.tv_total_time_to_time);
		}
		if (holder.tv_allFlightLegs == null) {
			holder.tv_allFlightLegs = (TextView) convertView
					.findViewById(R.id.tv_flight_all_legs);
		}

		if (holder.flightLegRowsContainer == null) {
			holder.flightLegRowsContainer = (LinearLayout) convertView
					.findViewById(R.id.flightLegRowsContainer);
		}
		// A recycled cell still holds the previous flight's rows, so they are removed before new
		// ones are added.
		holder.flightLegRowsContainer.removeAllViewsInLayout();
		holder.legs.clear();

		// A round trip needs at least two entries in flight.legs. Both calls write the same
		// summary fields, so the second call's return-leg values are the ones left showing.
		if (CURRENT_LEG == OUTBOUND || CURRENT_LEG == RETURN) {
			renderFlightSegments(flight.legs.get(CURRENT_LEG).segments,
					holder, CURRENT_LEG);
		} else {
			renderFlightSegments(flight.legs.get(0).segments, holder,
					OUTBOUND);
			renderFlightSegments(flight.legs.get(1).segments, holder,
					RETURN);
		}

		/*********
		 * Setting all the prices, either per person or per flight set fields
		 * for the price
		 ********/

		if (hidePrice && hideSelect) {

			// The whole price block is hidden only when both price and select are hidden;
			// otherwise each part is handled on its own below.
			convertView.findViewById(R.id.price_layout).setVisibility(View.GONE);
		} else {

			if (holder.tv_price == null) {
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_flightcard_price);
			}

			if (hidePrice) {
				holder.tv_price.setVisibility(View.GONE);
			} else if (oldPackageRate != null) {
				// Shows the change from the old package's USD total to this rate's USD total,
				// formatted in rate.currency, and hides the taxes note.
				holder.tv_price.setText(BIUtility.getPriceDifference(
						rate.total.USD, oldPackageRate.total.USD,
						rate.currency));

				convertView.findViewById(R.id.taxes_text).setVisibility(
						View.GONE);
			} else {
				holder.tv_price.setText(rate.getDisplayRate().price);
			}

			if (hideSelect) {
				if (holder.tv_select == null) {
					holder.tv_select = (TextView) convertView
							.findViewById(R.id.btn_flightcard_select);
				}
				holder.tv_select.setVisibility(View.GONE);
			}
		}
		// Storing the holder lets the next renderUI on this view skip the findViewById lookups.
		convertView.setTag(holder);
		// After this point the helpers cannot inflate, so they must not be called outside
		// renderUI.
		inflater = null;
		return convertView;
	}

	/**
	 * Needs at least one segment. Times run from the first segment's departure to the last
	 * segment's arrival; e.g. segments JFK→LHR and LHR→CDG give "NYC (JFK) → LON (LHR) →
	 * PAR(CDG)", with only the final arrival added after the loop.
	 */
	private static void renderFlightLegsInfo(
			List<FlightLegSegment> allSegments, ViewHolder holder) {
		String fromTime = allSegments.get(0).departure.time;
		String toTime = allSegments.get(allSegments.size() - 1).arrival.time;

		holder.tv_totalTime.setText(BIUtility.calculateTotalTime(fromTime,
				toTime));
		holder.tv_totalTimeToTime.setText(BIUtility.calculateTravelTime(
				fromTime, toTime));

		String allLegs = "";
		for (int i = 0; i < allSegments.size(); i++) {
			FlightLegSegment segment = allSegments.get(i);
			allLegs = allLegs + segment.departure.city + " ("
					+ segment.departure.airport + ")";

			if (i != allSegments.size() - 1) {
				allLegs = allLegs + " \u2192 ";
			} else {
				allLegs = allLegs + " \u2192 " + segment.arrival.city + "("
						+ segment.arrival.airport + ")";
			}
		}
		holder.tv_allFlightLegs.setText(allLegs);
	}

	/**
	 * The order shown is summary, then header, then one row per segment, all appended to the same
	 * container.
	 */
	private static void renderFlightSegments(List<FlightLegSegment> segments,
			ViewHolder holder, int direction) {

		renderFlightLegsInfo(segments, holder);

		renderSegmentHeader(direction, holder);

		for (FlightLegSegment segment : segments) {
			renderSegment(segment, holder);
		}
	}

	private static void renderSegmentHeader(int direction, ViewHolder holder) {
		LinearLayout header = (LinearLayout) inflater.inflate(
				R.layout.flight_leg_header, null);

		TextView headerText = (TextView) header
				.findViewById(R.id.directionText);

		// Any direction other than OUTBOUND is labelled "Return".
		headerText.setText((direction == OUTBOUND) ? "Outbound" : "Return");

		holder.flightLegRowsContainer.addView(header);
	}

	private static void renderSegment(FlightLegSegment segment, ViewHolder holder) {
		// Each row is freshly inflated, so its tag starts out null and a new LegViewHolder is
		// built every time.
		RelativeLayout leg = (RelativeLayout) inflater.inflate(
				R.layout.flight_leg_row, null);
		// Tracks the rows of the current render; renderUI clears it together with the container.
		holder.legs.add(leg);

		LegViewHolder legHolder = (LegViewHolder) leg.getTag();
		if (legHolder == null) {
			legHolder = new LegViewHolder();
		}

		if (legHolder.tv_cityToCity == null) {
			legHolder.tv_cityToCity = (TextView) leg
					.findViewById(R.id.tv_flightcard_tofrom);
		}
		if (legHolder.tv_travelTime == null) {
			legHolder.tv_travelTime = (TextView) leg
					.findViewById(R.id.tv_flightcard_time_to_time);
		}
		if (legHolder.tv_flightMetaDetails == null) {
			legHolder.tv_flightMetaDetails = (TextView) leg
					.findViewById(R.id.tv_flightcard_flight_number);
		}

		if (legHolder.tv_flightOperator == null) {
			legHolder.tv_flightOperator = (TextView) leg
					.findViewById(R.id.tv_operator);
		}

		// A flight number of 0 is shown as "Flight TBA", and 123 as "Flight 123".
		String flightMetaDetails = "Flight "
				+ (segment.number == 0 ? "TBA" : segment.number);

		legHolder.tv_cityToCity.setText(segment.departure.city + " ("
				+ segment.departure.airport + ") \u2192 " + segment.arrival.city
				+ " (" + segment.arrival.airport + ")");

		legHolder.tv_flightOperator.setText("Operated by "
				+ segment.getOperatorName());

		legHolder.tv_flightMetaDetails.setText(flightMetaDetails);

		String fromTime = segment.departure.time;
		String toTime = segment.arrival.time;
		legHolder.tv_travelTime.setText(BIUtility.calculateTravelTime(fromTime,
				toTime));

		if (legHolder.iv_airlineLogo == null) {
			legHolder.iv_airlineLogo = (ImageView) leg
					.findViewById(R.id.iv_flightcard_airline_logo);
		}

		String logoUrl = segment.airlineLogo;
		// The image loader fills the logo asynchronously, so the row is added before the image
		// arrives.
		imageLoader.displayImage(logoUrl, legHolder.iv_airlineLogo);
		leg.setTag(legHolder);

		holder.flightLegRowsContainer.addView(leg);
	}

	private static class LegViewHolder {
		TextView tv_cityToCity;
		ImageView iv_airlineLogo;
		TextView tv_travelTime;
		TextView tv_flightMetaDetails;
		TextView tv_flightOperator;
	}

	/**
	 * Caches the card's child views across renders of a recycled view; legs holds the segment rows
	 * from the latest render.
	 */
	private static class ViewHolder {

		TextView tv_price;
		TextView tv_flightClass;
		TextView tv_select;
		TextView tv_totalTime;
		TextView tv_totalTimeToTime;
		TextView tv_allFlightLegs;
		LinearLayout flightLegRowsContainer;

		ArrayList<RelativeLayout> legs = new ArrayList<RelativeLayout>();

	}

}
