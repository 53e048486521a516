/*
 * Feeds a list view of hotel search results: each hotel row shows the lowest rate that
 * AppResultData reports for that hotel, formatted by the package type read from preferences, along
 * with its stars, guest rating, snippet and first image. Visible rows come from filteredData,
 * which starts as the full hotels list and is replaced by ItemFilter when a name search is
 * published. One extra trailing position is always a footer, and getItemViewType decides per
 * position whether getView builds a data row or that footer. The footer becomes a blank view once
 * setServerListSize reports that every result is loaded; selectedItem and serverListSize are set
 * from outside and read on each getView.
 */
package com.dralatia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.ImagePagerActivity;
import com.dralatia.data.Image;
import com.dralatia.data.Rate;
import com.dralatia.data.Search;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.utilities.BIUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HotelResultAdapter extends BaseAdapter implements Filterable {
	/**
	 * View-type ids from getItemViewType; they must stay within 0..getViewTypeCount()-1 because
	 * the list recycles views per type.
	 */
	public static final int VIEW_TYPE_LOADING = 0;
	public static final int VIEW_TYPE_ACTIVITY = 1;
	private static final int MAX_STARS = 5;
	private final String LOG_TAG = "Hotel Result Adapter";

	/**
	 * Full result list as handed in; the filter only reads it.
	 */
	ArrayList<AppHotel> hotels;
	/**
	 * Rows currently shown: the same list object as hotels until a filter publishes a new list, so
	 * items added to hotels appear here only while no filter is applied.
	 */
	ArrayList<AppHotel> filteredData;
	AppResultData appResultData;
	Context mContext;
	ImageLoader imageLoader;
	/**
	 * Read once in the constructor; picks ceiling or floor rounding, per-adult division and
	 * whether promotion text is written.
	 */
	String packagetype;
	Search searchObj;
	/**
	 * Cached child views stored in the row tag so recycled rows skip findViewById; imageViewStars
	 * holds the five stars in order for setRatingStars.
	 */
	public static class ViewHolder {
		TextView tv_title;
		TextView tv_description;
		TextView tv_total_type;
		TextView tv_avgRate;
		TextView tv_ratingTitle;
		TextView tv_promotion;
		TextView tv_guestRating;
		public TextView tv_select;
		TextView tv_price;
		ImageView iv_picture;
		ImageView oneStar;
		ImageView twoStar;
		ImageView threeStar;
		ImageView fourStar;
		ImageView fiveStar;
		ImageView[] imageViewStars;
	}

	/**
	 * context is cast to Activity for the preference reads, so any other Context throws
	 * ClassCastException.
	 */
	public HotelResultAdapter(Context context, ArrayList<AppHotel> hotels,
			AppResultData appResultData) {
		mContext = context;
		this.hotels = hotels;
		this.filteredData = hotels;
		this.appResultData = appResultData;
		this.imageLoader = ImageLoader.getInstance();
		packagetype = GlobelPrefGetterSetter
				.getPackageType((Activity) context);
		this.searchObj = GlobelPrefGetterSetter
				.getSearchObj((Activity) context);
	}

	/**
	 * Index among visible rows found with indexOf, or -1 when the hotel is filtered out or absent;
	 * it matches getView positions since data rows occupy 0..size-1.
	 */
	public int getIndex(AppHotel hotel) {
		return filteredData.indexOf(hotel);
	}

	@Override
	public Filter getFilter() {
		return hotelFilter;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowType = getItemViewType(position);

		switch (rowType) {
		case VIEW_TYPE_LOADING:
			return getFooterView(position, convertView, parent);
		case VIEW_TYPE_ACTIVITY:
			return getDataRow(position, convertView, parent);
		default:
			throw new IllegalStateException(
					"bug in HotelResultAdapter.getView - missing rowType " + position +" :"+rowType+"::"+hotels.size()+"::"+serverListSize);
		}
	}

	/**
	 * Rebinds to the current AppResultData singleton and redraws, so rates are looked up again
	 * while the hotel lists stay unchanged.
	 */
	public void updateHotels() {
		this.appResultData = AppResultData.getInstance();
		notifyDataSetChanged();
	}

	public List<AppHotel> getFilterData() {
		return this.filteredData;
	}

	@Override
	public int getCount() {
		// The extra position is the footer: with 20 visible hotels, positions 0..19 are data rows
		// and 20 is the footer, and an empty filter result still gives a count of 1.
		return filteredData.size() + 1;
	}

	@Override
	public boolean isEmpty() {
		// Returns false whenever hotels itself is empty; only a filter that matched nothing among
		// existing results makes the list count as empty.
		return filteredData.size() == 0 && hotels.size()>0;
	}

	/**
	 * Paints the first stars views green and the rest gray, e.g. 3 gives green, green, green,
	 * gray, gray. stars must be 0..5: a larger value indexes past the array in the first loop and
	 * a negative one starts the second loop at a negative index, both throwing
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRatingStars(ImageView[] imageViewStars, int stars) {
		for (int i = 0; i < stars; ++i) {
			imageViewStars[i].setImageResource(R.drawable.image_star_green_1);
		}
		for (int i = stars; i < MAX_STARS; ++i) {
			imageViewStars[i].setImageResource(R.drawable.image_star_gray_1);
		}
	}

	/**
	 * Row whose select button is hidden; -1 means none.
	 */
	public int selectedItem = -1;

	/**
	 * Total count from the server; while it stays -1 or any value <= 0 the loading footer keeps
	 * showing.
	 */
	protected int serverListSize = -1;

	public void setServerListSize(int serverListPos) {
		this.serverListSize = serverListPos;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// A position is a data row only when inside both lists: with 20 hotels and 5 filtered,
		// position 5 is the footer.
		if ((position >= hotels.size()) || (position >= filteredData.size())) {
			return VIEW_TYPE_LOADING;
		} else {
			return VIEW_TYPE_ACTIVITY;
		}

	}

	@Override
	public AppHotel getItem(int position) {
		// Null for the footer position, so callers must check before use.
		return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? filteredData
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? position
				: -1;
	}

	private View getDataRow(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.view_bihotelcards, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.tv_total_type = (TextView) convertView
					.findViewById(R.id.tv_avg_text);
			viewHolder.iv_picture = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_imageView);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtTitle);
			viewHolder.tv_description = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtDescription);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtPrice);
			viewHolder.tv_avgRate = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txt_avg_rate);
			viewHolder.tv_ratingTitle = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtRatingTitle);
			viewHolder.tv_guestRating = (TextView) convertView
					.findViewById(R.id.BIHotelCardS_txtguestRatingFloat);
			viewHolder.tv_promotion = (TextView) convertView
					.findViewById(R.id.hotel_card_promotion);
			viewHolder.oneStar = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_star_1);
			viewHolder.twoStar = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_star_2);
			viewHolder.threeStar = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_star_3);
			viewHolder.fourStar = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_star_4);
			viewHolder.fiveStar = (ImageView) convertView
					.findViewById(R.id.BIHotelCardS_star_5);
			viewHolder.imageViewStars = new ImageView[] { viewHolder.oneStar,
					viewHolder.twoStar, viewHolder.threeStar,
					viewHolder.fourStar, viewHolder.fiveStar, };
			viewHolder.tv_select = (TextView) convertView
					.findViewById(R.id.btnSelect);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both states are set because recycled rows keep the previous visibility.
		viewHolder.tv_select.setVisibility(selectedItem == position ? View.INVISIBLE
				: View.VISIBLE);
		final AppHotel hotel = filteredData.get(position);
		String currentHotelId = hotel.id;
		// A null rate clears every price field below so a recycled row shows nothing from its
		// earlier hotel.
		Rate rate = appResultData.getLowPriceForHotel(currentHotelId);
		if (rate != null) {
			DecimalFormat df = new DecimalFormat("#,###");
			Rate.DisplayRate dr = rate.getDisplayRate(packagetype);
			// Dollar signs and thousands commas are stripped so parseDouble accepts the string:
			// "$1,234.50" becomes "1234.50".
			String price = dr.price;
			price = price.replace("$", "");
			price = price.replace(",", "");

			// hfc, hf and hc round up and everything else rounds down before #,### regroups
			// thousands, so 1234.50 shows as $1,235 in a package and $1,234 otherwise; the int
			// cast caps values above Integer.MAX_VALUE.
			if (packagetype.equalsIgnoreCase("hfc")) {
				viewHolder.tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(price))));
			} else if (packagetype.equalsIgnoreCase("hf")) {
				viewHolder.tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(price))));

			} else if (packagetype.equalsIgnoreCase("hc")) {
				viewHolder.tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(price))));
			} else { // just hotel
				viewHolder.tv_price.setText("$"
						+ df.format((int) Math.floor(Double.parseDouble(price))));
			}
			
			if (!packagetype.isEmpty())
				viewHolder.tv_promotion.setText(dr.packageMessage
						+ "\n"
						+ BIUtility.getHotelPromotional(hotel, rate));
			
			// A null resultsTotalType throws inside the try and the stack trace is printed instead
			// of the label being set.
			try {
				viewHolder.tv_total_type.setText(rate.resultsTotalType
						.toLowerCase());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String avgRate = dr.base;
			avgRate = avgRate.replace("$", "");
			avgRate = avgRate.replace(",", "");

			// Package types divide the base rate by the adult count before rounding up, so $901
			// for 2 adults is 450.5 and shows $451; hotel-only shows the base rounded down.
			if (packagetype.equalsIgnoreCase("hfc")) {
				viewHolder.tv_avgRate.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(avgRate)
								/ searchObj.getTotalNumberAdults())));
			} else if (packagetype.equalsIgnoreCase("hf")) {
				viewHolder.tv_avgRate.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(avgRate)
								/ searchObj.getTotalNumberAdults())));

			} else if (packagetype.equalsIgnoreCase("hc")) {
				viewHolder.tv_avgRate.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(avgRate)
								/ searchObj.getTotalNumberAdults())));
			} else { // just hotel
				viewHolder.tv_avgRate.setText("$"
						+ df.format((int) Math.floor(Double.parseDouble(avgRate))));
			}
			
		} else {
			Log.e(LOG_TAG, "no rate returned from getLowPriceForHotel");
			viewHolder.tv_price.setText("");
			viewHolder.tv_avgRate.setText("");
			viewHolder.tv_promotion.setText("");
			viewHolder.tv_total_type.setText("");
		}

		viewHolder.tv_avgRate.setPaintFlags(16);
		try {
			// Only the first image is shown; a tap sends an analytics event whose value is
			// hotel.id parsed as int, so a non-numeric id throws there, then stores the hotel id
			// and opens the pager at index 0.
			if (hotel.images != null && hotel.images.size() > 0) {
				String pictureUrl = hotel.images.get(0).url;
				imageLoader.displayImage(pictureUrl,
						viewHolder.iv_picture);
				viewHolder.iv_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(
								new HitBuilders.EventBuilder()
										.setCategory("Results Hotel")
										.setAction("Select Hotel Image")
										.setLabel("Hotel Image")
										.setValue(Integer.parseInt(hotel.id))
										.build());

						GlobelPrefGetterSetter.setHotelId(
								(Activity) mContext, hotel.id);
						showImagePager(hotel.images, 0);
					}
				});

			} else {
				// Cancelling the pending load stops an image requested for the row's earlier hotel
				// from landing here; the old picture and click handler are cleared too.
				imageLoader.cancelDisplayTask(viewHolder.iv_picture);
				viewHolder.iv_picture.setImageDrawable(null);
				viewHolder.iv_picture.setOnClickListener(null);
			}
		} catch (Exception e) {

		}

		int hotelRatingValue = 0;
		try {
			hotelRatingValue = Math.round(hotel.rating);
		} catch (Exception e) {
			hotelRatingValue = Math.round(hotel.rating);
		}
		viewHolder.tv_title.setText(hotel.name);
		// An empty guest rating string shows the fixed text No Ratings instead.
		if (hotel.getGuestRatingAndComment().isEmpty())
			viewHolder.tv_guestRating.setText("No Ratings");
		else
			viewHolder.tv_guestRating.setText(hotel.getGuestRatingAndComment());
		setRatingStars(viewHolder.imageViewStars, hotelRatingValue);

		// Snippets over 60 characters keep their first 59, pass through HTML conversion and get
		// "..." appended as plain text, so 61 characters show 59 plus the ellipsis; shorter ones
		// are set raw, and empty or null ones hide the view.
		if (!TextUtils.isEmpty(hotel.snipe)) {
			viewHolder.tv_description.setVisibility(View.VISIBLE);
			if(hotel.snipe.length() > 60) {
				viewHolder.tv_description.setText(Html.fromHtml(hotel.snipe.substring(0,59)) + "...");
			} else {
				viewHolder.tv_description.setText(hotel.snipe);
			}
		} else {
			viewHolder.tv_description.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View getFooterView(int position, View convertView, ViewGroup parent) {

		// all results loaded: show an empty row instead of the loading footer
		if (hotels.size() >= serverListSize && serverListSize > 0) {
			convertView = new View(mContext);

		} else {

			// Reuses a recycled footer of the same view type, else inflates the footer layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.hotel_footer, parent, false);
			}
		}

		return convertView;

	}

	/**
	 * Passes every image URL in order; imagesIndex selects which image the pager opens on.
	 */
	private void showImagePager(List<Image> images, int imagesIndex) {
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelPhotos");
		ArrayList<String> photos = new ArrayList<String>();
		for (Image img : images) {
			photos.add(img.url);
		}
		Intent i = new Intent(mContext, ImagePagerActivity.class);
		i.putExtra("images", photos);
		i.putExtra("imagesIndex", imagesIndex);
		mContext.startActivity(i);
	}

	ItemFilter hotelFilter = new ItemFilter();
	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * filteredData only changes on the UI thread.
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// if constraint is empty return the original names
			if (filterString.length() == 0) {
				results.values = hotels;
				results.count = hotels.size();
				return results;
			}

			// Hotels whose lowercased name contains the lowercased query are kept in order, and
			// null names never match: query "inn" keeps "Harbor Inn" but not "Hotel One".
			List<AppHotel> list = hotels;

			int count = list.size();
			final ArrayList<AppHotel> nlist = new ArrayList<AppHotel>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).name;
				if (filterableString != null
						&& filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// With an empty query this restores the hotels list object itself.
			filteredData = (ArrayList<AppHotel>) results.values;
			notifyDataSetChanged();
		}

	}

}
