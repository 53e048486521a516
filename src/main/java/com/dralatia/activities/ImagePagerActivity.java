/*
 * Shows a swipeable full-screen gallery of image URLs passed in the "images" intent extra, opening
 * at "imagesIndex". onCreate copies the list into imageUrls, which both the inner adapter and the
 * page listener read. It then wires a ViewPager to ImageAdapter, which inflates one page per URL
 * and loads it through the shared ImageLoader with a single set of display options. The page
 * listener keeps the "n of total" heading and the two arrows in step with the current page. Swipes
 * and arrow taps send Google Analytics events whose category depends on whether the "From" extra
 * is present.
 */
package com.dralatia.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.helpers.ImageLoaderHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity {

	private static final String LOG_TAG = "IMAGE_PAGER_ACTIVITY";

	/**
	 * Stays null when no "images" extra is given, and the adapter then reports zero pages.
	 */
	String[] imageUrls;
	/**
	 * Third warm-up page visited in onCreate before the requested index.
	 */
	public static final int INDEX = 2;
	ImageAdapter adapter;
	DisplayImageOptions options;
	Activity context = null;
	/**
	 * Previous selected page, used to tell swipe direction; it starts at 0.
	 */
	int lastPage = 0;
	ImageView ivLeft,ivRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "in OnCreate");
		context = this;
		@SuppressWarnings("unchecked")
		ArrayList<String> imageList = ((ArrayList<String>) getIntent().getSerializableExtra("images"));
		// Defaults to the first image when the extra is missing.
		int imageIndex = getIntent().getIntExtra("imagesIndex", 0);
		if (imageList!=null){
			imageUrls=imageList.toArray(new String[0]);
			Log.d(LOG_TAG,String.format("we have %d images to display",imageUrls.length));
		}
		// Built once and reused for every page the adapter loads.
		options = ImageLoaderHelper.buildStandardDisplayImageOptions();

		setContentView(R.layout.image_pager);
		ivLeft = (ImageView)findViewById(R.id.leftArrow);
		ivRight = (ImageView)findViewById(R.id.rightArrow);
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		adapter = new ImageAdapter();

		pager.setAdapter(adapter);
		final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				Log.e("PagerDebug", "page : "+page);
				if(getIntent().hasExtra("From")){
					// Direction comes from comparing with the previous page: going from page 2 to
					// page 1 logs "Swipe Left", going from 1 to 2 logs "Swipe Right", and
					// reselecting the same page logs nothing. The hotel id from preferences must
					// parse as an int, because Integer.parseInt throws otherwise.
					if(lastPage > page){
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Property Images")
					    .setAction("Hotel Image: Swipe Left")
					    .setLabel("Left Swipe")
					    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
					}
					else if(lastPage < page){
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Property Images")
					    .setAction("Hotel Image: Swipe Right")
					    .setLabel("Right Swipe")
					    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
					}
					// Updated only inside the "From" branch; the heading below shows page + 1, so
					// page 0 of 5 reads "1 of 5".
					lastPage = page;
				}
				((TextView) ImagePagerActivity.this.findViewById(R.id.heading))
						.setText((page + 1) + " of " + imageUrls.length);
				// Each end hides its own arrow, so a single photo shows none.
				ivLeft.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
				ivRight.setVisibility(page == imageUrls.length - 1 ? View.GONE : View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		pager.setOnPageChangeListener(pageListener);

		// These steps go to pages 0, 1 and INDEX before imageIndex. onPageSelected fires only when
		// the page changes, which a single photo never does, so it is called once more for the
		// first page shown to set the heading and arrows. A throw in any warm-up step is swallowed
		// so later steps still run.
		try {
			pager.setCurrentItem(0);
		} catch (Exception e) {
		}

		try {
			pager.setCurrentItem(1);
		} catch (Exception e) {
		}
		try {
			pager.setCurrentItem(INDEX);
		} catch (Exception e) {
		}
		pager.setCurrentItem(imageIndex);
		pageListener.onPageSelected(pager.getCurrentItem());
		
		ivLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one page back, and the pager's listener then updates the heading and
				// arrows. With "From", that listener can also log a swipe event in addition to the
				// arrow event below.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				// With "From" the event is filed under "Property Images", otherwise under "Results
				// Hotel".
				if(getIntent().hasExtra("From")){
					BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Property Images")
				    .setAction("Hotel Image: Arrow Left")
				    .setLabel("Left Arrow")
				    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
				}
				else{
					BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Results Hotel")
				    .setAction("Hotel Image: Arrow Left")
				    .setLabel("Hotel Image Arrow Left")
				    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
				}
			}
		});
		
		ivRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the left arrow one page forward, with the same event split on "From".
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				if(getIntent().hasExtra("From")){
					BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Property Images")
				    .setAction("Hotel Image: Arrow Right")
				    .setLabel("Right Arrow")
				    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
				}
				else{
					BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Results Hotel")
				    .setAction("Hotel Image: Arrow Right")
				    .setLabel("Hotel Image Arrow Right")
				    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
				}
			}
		});
		
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the gallery without returning any result.
				finish();
			}
		});

	}

	/**
	 * Builds page views on demand from imageUrls; the pager adds each view and hands it back to
	 * destroyItem when it leaves the retained range.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		/**
		 * Starts below any valid position, so the first page created counts as "next".
		 */
		private int lastPosition = -1;
		
		ImageAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the layout returned by instantiateItem, so removing it undoes the addView
			// made there.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
		    return (imageUrls!=null)?imageUrls.length:0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attach set to false so it can be added by hand below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// Loading runs asynchronously; the spinner is shown on start and hidden on both
			// failure and success, so it does not stay up after a finished load.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoaderHelper.logFailure(failReason);
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			
			view.addView(imageLayout, 0);
			trackEvent(position);
			return imageLayout;
		}
		
		/**
		 * Logs "next" when position is past the last one created and "prev" otherwise, then
		 * records it. For example, creating 0 then 1 logs next twice, and creating 0 again
		 * afterwards logs prev. The pager also creates neighbouring pages ahead of display, so
		 * these events follow page creation rather than what the user sees.
		 */
		private void trackEvent(int position) {
			if (position > lastPosition) {
				// next
				BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionPhotoNav", "BookItAnalyticsEventLabelNext", null);
				lastPosition = position;
			} else {
				// prev
				BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionPhotoNav", "BookItAnalyticsEventLabelPrev", null);
				lastPosition = position;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, so the two match only for the same layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null here, with an empty restoreState, means the adapter keeps no state
			// across recreation; the page list comes again from the intent.
			return null;
		}
	}
}
