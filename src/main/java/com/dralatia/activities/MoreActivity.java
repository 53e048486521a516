/*
 * Builds a "more" screen around one ExpandableListView. A header holds the sign-in/sign-out row, a
 * single group lists recently viewed hotels read from the local database, and a footer holds links
 * that open web pages or the app's store listing. setUpLoginLogoutButton recomputes the sign-in
 * row's label and button action on resume, after each sign-out, and when the login screen returns.
 * Swiping a hotel row reveals a delete action which, after confirmation, removes the hotel from
 * the database and from the group's list.
 */
package com.dralatia.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.BaseGridSwipeAdapter;
import com.dralatia.BookitDatabase;
import com.dralatia.MenuPOJO;
import com.dralatia.RecentlyViewPojo;
import com.dralatia.expandviews.Utils;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoreActivity extends AbstractTCSearchActivity {
	/**
	 * Request code for opening MoreLoginActivity; onActivityResult compares against it before
	 * refreshing the sign-in row.
	 */
	private int LOGIN_REQUEST_CODE = 123;
	ValueAnimator mAnimator;
	Activity context = null;
	LinearLayout llPriceBreakDownContainer = null;

	private ProgressDialog itineraryProgressDialog = null;
	TextView tv_why_use, tv_faq, tv_term_condition, tv_privacy_policy,
			tv_rate_our_app, tv_more_siginout, recentCount;
	Button btn_why_use, btn_faq, btn_term_condition, btn_privacy_policy,
			btn_rate_our_app, btn_more_siginout;
	ImageLoader imageLoader;
	private SparseBooleanArray expandState = new SparseBooleanArray();
	ExpandableListView recently_list;
	View expanbableheaderView, expanbablefooterView;
	View viewID;
	public RelativeLayout buttonLayout, click_recentlyview;
	ExpandListAdapter ExpAdapter;
	ArrayList<RecentlyViewPojo> recent_array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activitymore);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setCustomView(R.layout.custom_title);
		// The cancel button closes the screen with a slide-out-down exit; the 0 means the screen
		// underneath gets no enter animation.
		findViewById(R.id.header_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.header_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0,
								R.anim.slide_out_down);

					}
				});
		recently_list = (ExpandableListView) findViewById(R.id.recently_list);
		// Inflated with no parent and attached below with addHeaderView, so the header scrolls
		// together with the list.
		expanbableheaderView = LayoutInflater.from(context).inflate(
				R.layout.expendible_header, null);
		tv_more_siginout = (TextView) expanbableheaderView
				.findViewById(R.id.tv_more_siginout);
		btn_more_siginout = (Button) expanbableheaderView
				.findViewById(R.id.btn_more_siginout);

		// Initial label only; onResume calls setUpLoginLogoutButton, which sets the label that
		// matches the login state.
		tv_more_siginout.setText("Sign Out");

		// Tapping the label opens the login screen when signed out. When signed in it logs the
		// sign-out analytics event, clears stored member settings and refreshes the row.
		// setUpLoginLogoutButton never replaces this listener.
		tv_more_siginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!BIUtility.isUserLoggedIn()) {
					startActivityForResult(new Intent(MoreActivity.this,
							MoreLoginActivity.class), LOGIN_REQUEST_CODE);
					return;
				}
				BIApplication.getInstance().trackEvent(
						"BookItAnalyticsEventCategoryWorkflow",
						"BookItAnalyticsEventActionSignOut", "Sign Out", null);
				BIUtility.clearMemberSettings();
				setUpLoginLogoutButton();
			}
		});

		expanbablefooterView = LayoutInflater.from(context).inflate(
				R.layout.expendible_footerview, null);
		tv_why_use = (TextView) expanbablefooterView
				.findViewById(R.id.tv_why_use);
		tv_faq = (TextView) expanbablefooterView.findViewById(R.id.tv_faq);
		tv_term_condition = (TextView) expanbablefooterView
				.findViewById(R.id.tv_term_condition);
		tv_privacy_policy = (TextView) expanbablefooterView
				.findViewById(R.id.tv_privacy_policy);
		tv_rate_our_app = (TextView) expanbablefooterView
				.findViewById(R.id.tv_rate_our_app);

		btn_rate_our_app = (Button) expanbablefooterView
				.findViewById(R.id.btn_rate_our_app);
		btn_privacy_policy = (Button) expanbablefooterView
				.findViewById(R.id.btn_privacy_policy);
		btn_term_condition = (Button) expanbablefooterView
				.findViewById(R.id.btn_term_condition);
		btn_faq = (Button) expanbablefooterView.findViewById(R.id.btn_faq);
		btn_why_use = (Button) expanbablefooterView
				.findViewById(R.id.btn_why_use);

		viewID = expanbablefooterView.findViewById(R.id.viewID);
		tv_why_use.setText("Why Use StayFinder");
		tv_faq.setText("FAQ");
		tv_term_condition.setText("Terms & Conditions");
		tv_privacy_policy.setText("Privacy Policy");
		tv_rate_our_app.setText("Rate our App");

		// Array list for header

		ArrayList<MenuPOJO> menuList = new ArrayList<MenuPOJO>();

		// Here we are initialize the values of parent and child

		try {
			// The list is read once per onCreate and the helper is closed at once; the delete
			// action later opens its own instance.
			BookitDatabase idserver = new BookitDatabase(context);
			recent_array = idserver.getRecentlyViewHotels();
			idserver.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Wraps the hotels into the single "Recently View " group; if anything here throws,
			// the error is printed and menuList stays empty.
			Log.e("recently_list", recent_array.size() + "");

			MenuPOJO menu = new MenuPOJO();
			menu.setList(recent_array);
			menu.setName("Recently View ");
			menuList.add(menu);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ExpAdapter = new ExpandListAdapter(MoreActivity.this, menuList);

		// The count checks keep the list at no more than one header and one footer.
		if (recently_list.getHeaderViewsCount() == 0) {
			recently_list.addHeaderView(expanbableheaderView);
		}
		if (recently_list.getFooterViewsCount() == 0) {
			recently_list.addFooterView(expanbablefooterView);
		}

		// With hotels, the one-group adapter is shown, e.g. 3 hotels give one group whose count
		// reads 3. With none, an adapter over zero groups leaves only the header and footer, and
		// viewID in the footer is hidden.
		if (recent_array.size() > 0) {
			recently_list.setAdapter(ExpAdapter);

		} else {
			ArrayList<MenuPOJO> list_menuList = new ArrayList<MenuPOJO>();
			ExpAdapter = new ExpandListAdapter(MoreActivity.this,
					list_menuList);
			recently_list.setAdapter(ExpAdapter);
			viewID.setVisibility(View.GONE);

		}
		recently_list.deferNotifyDataSetChanged();

		// Each footer button opens WebViewActivity, passing the page address under "URL" and the
		// screen title under "Heading".
		btn_why_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(context, WebViewActivity.class)
						.putExtra("URL",
								"https://m.stayfinder.example/about.php#about-us")
						.putExtra("Heading", "Why Use StayFinder"));
			}
		});
		btn_faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(context, WebViewActivity.class)
						.putExtra("URL",
								"https://m.stayfinder.example/customer_support.php")
						.putExtra("Heading", "FAQ"));
			}
		});
		btn_term_condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(context, WebViewActivity.class)
						.putExtra("URL",
								"https://m.stayfinder.example/terms-of-use/")
						.putExtra("Heading", "Terms & Conditions"));
			}
		});
		btn_privacy_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, WebViewActivity.class)
						.putExtra("URL",
								"https://m.stayfinder.example/privacy_policy.php")
						.putExtra("Heading", "Privacy Policy"));

			}
		});

		btn_rate_our_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tries the store app through its market: link first; if no activity can handle
				// that scheme, the ActivityNotFoundException branch opens the store's web page
				// instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.dralatia")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.dralatia")));
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the row each time the screen comes to the front; a failure is reported through
		// ErrorDialog.GACrashRecord instead of ending the screen.
		try {
			setUpLoginLogoutButton();
		} catch (Exception e) {
			ErrorDialog.GACrashRecord(this, e);
		}

	}

	/**
	 * Sets the header row from the current login state. Signed in: the label reads "Sign Out", and
	 * the button logs the event, clears member settings, then calls this method again so the row
	 * flips to "Sign In". Signed out: the button opens MoreLoginActivity for a result.
	 */
	void setUpLoginLogoutButton() {

		if (BIUtility.isUserLoggedIn()) {

			tv_more_siginout.setText("Sign Out");
			btn_more_siginout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BIApplication.getInstance().trackEvent(
							"BookItAnalyticsEventCategoryWorkflow",
							"BookItAnalyticsEventActionSignOut", "Sign Out",
							null);
					BIUtility.clearMemberSettings();

					setUpLoginLogoutButton();
				}
			});
		} else {

			tv_more_siginout.setText("Sign In");
			btn_more_siginout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent bookingLogin = new Intent(MoreActivity.this,
							MoreLoginActivity.class);
					startActivityForResult(bookingLogin, LOGIN_REQUEST_CODE);

				}
			});
		}
	}

	/**
	 * Returns an unstarted 300 ms animator that turns target's rotation property from `from` to
	 * `to` degrees, using the interpolator from Utils.createInterpolator.
	 */
	public ObjectAnimator createRotateAnimator(final View target,
			final float from, final float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation",
				from, to);
		animator.setDuration(300);
		animator.setInterpolator(Utils.createInterpolator(8));
		return animator;
	}

	private void expand() {

		llPriceBreakDownContainer.setVisibility(View.VISIBLE);
		mAnimator.start();
	}

	/**
	 * Shrinks the container from its current height to 0 and sets it to GONE only when the
	 * animation ends, so the shrink stays visible. For example, 240 px runs down to 0 and then the
	 * container leaves layout. The local mAnimator hides the field, so the field is not changed.
	 */
	private void collapse() {
		int finalHeight = llPriceBreakDownContainer.getHeight();

		ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {

				llPriceBreakDownContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		mAnimator.start();
	}

	/**
	 * Each frame writes the animated int into the container's layout height and reapplies the
	 * params so the container is measured again. The caller adds listeners and starts the
	 * animator.
	 */
	private ValueAnimator slideAnimator(int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = llPriceBreakDownContainer
						.getLayoutParams();
				layoutParams.height = value;
				llPriceBreakDownContainer.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A successful login and any cancelled result both refresh the row. The cancelled branch
		// does not check the request code. Any other result leaves the row as it is.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			setUpLoginLogoutButton();
		} else if (resultCode == RESULT_CANCELED) {
			setUpLoginLogoutButton();
		}

	}

	/**
	 * Back behaves like the cancel button: finish with the slide-out-down exit.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);

	}

	/**
	 * Adapter for the recently viewed group. generateView builds each child row and wires its
	 * swipe and delete action; fillValues binds the hotel data into it.
	 */
	class ExpandListAdapter extends BaseGridSwipeAdapter {
		private Context context;

		private ArrayList<MenuPOJO> groups;
		/**
		 * Starts at 0 and tracks the open group, so onGroupExpanded can keep only one group
		 * expanded at a time.
		 */
		int lastExpandedGroupPosition;

		public ExpandListAdapter(Context context, ArrayList<MenuPOJO> groups) {
			this.context = context;
			this.groups = groups;
		}

		/**
		 * Example: group 0 is open and group 1 is expanded; group 0 collapses, then 1 is recorded
		 * as the open group.
		 */
		public void onGroupExpanded(int groupPosition) {

			if (groupPosition != lastExpandedGroupPosition) {
				recently_list.collapseGroup(lastExpandedGroupPosition);
			}
			super.onGroupExpanded(groupPosition);
			lastExpandedGroupPosition = groupPosition;

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<RecentlyViewPojo> chList = groups.get(groupPosition)
					.getList();
			return chList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is only the position; hasStableIds returns false, so ids need not stay valid
			// after rows change.
			return childPosition;
		}

		@Override
		public View generateView(final int groupPosition,
				final int childPosition, boolean isLastChild, View view,
				ViewGroup parent) {
			// A fresh row is inflated on every call; the passed-in view is not reused.
			View v = LayoutInflater.from(context).inflate(
					R.layout.row_recently_view, null);

			// getSwipeLayoutResourceId returns R.id.swipe for every position; PullOut mode slides
			// the hidden delete layer in beside the row.
			final SwipeLayout swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(childPosition));
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			// Delete asks for confirmation in a dialog that the back key cannot dismiss; only
			// Delete or Cancel closes it.
			v.findViewById(R.id.deleteLayout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage("Are you sure to want delete?");
							builder.setCancelable(false);

							builder.setPositiveButton("Delete",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// On confirm, the hotel id is deleted from the
											// database, then the row is removed from the group's
											// list at the position captured when this view was
											// built, and the adapter is notified.
											ArrayList<RecentlyViewPojo> chList = groups
													.get(groupPosition)
													.getList();
											BookitDatabase idserver = new BookitDatabase(
													context);
											idserver.deleteHotel(chList.get(
													childPosition).getHotelId());
											idserver.close();
											chList.remove(childPosition);
											notifyDataSetChanged();

											// When recent_array is empty, an adapter over zero
											// groups is swapped in and viewID is hidden, matching
											// the empty state set up in onCreate.
											if (recent_array.size() > 0) {
											} else {
												ArrayList<MenuPOJO> menuList = new ArrayList<MenuPOJO>();
												ExpAdapter = new ExpandListAdapter(
														MoreActivity.this,
														menuList);
												recently_list.setAdapter(ExpAdapter);
												viewID.setVisibility(View.GONE);
											}
											// Closes the swipe so the row is not left showing its
											// delete layer.
											swipeLayout.close();

										}
									});

							builder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

							AlertDialog dialog = builder.create();
							dialog.show();

						}
					});
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<RecentlyViewPojo> chList = groups.get(groupPosition)
					.getList();

			// A null child list counts as zero children.
			return (chList == null) ? 0 : chList.size();

		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			MenuPOJO group = (MenuPOJO) getGroup(groupPosition);

			// Inflates only when no view is given for reuse; every field is then bound again, so a
			// reused view never shows stale data.
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inf.inflate(R.layout.group_item, null);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.group_name);
			TextView recentCount = (TextView) convertView
					.findViewById(R.id.recentCount);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.group_icon);

			tv.setText(group.getName());

			try {
				// The header shows the child count, e.g. "4" for four hotels.
				recentCount.setText(getChildrenCount(groupPosition) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The arrow points up while the group is expanded and down while it is collapsed.
			iv.setImageResource(isExpanded ? R.drawable.uparrow
					: R.drawable.downarow);

			convertView.setTag(group);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public void fillValues(int groupPosition, final int childPosition,
				View convertView) {

			// A new holder is built on every bind. The rating string is parsed as a float, e.g.
			// "3.5" shows three and a half stars; a non-numeric value throws
			// NumberFormatException.
			final RecentlyViewPojo child = (RecentlyViewPojo) getChild(
					groupPosition, childPosition);
			final ChildViewHolder childViewHolder = new ChildViewHolder();
			childViewHolder.tv_hotelName = (TextView) convertView
					.findViewById(R.id.tv_hotelName);
			childViewHolder.tv_area = (TextView) convertView
					.findViewById(R.id.tv_area);
			childViewHolder.tv_market = (TextView) convertView
					.findViewById(R.id.tv_market);
			childViewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			childViewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			convertView.setTag(childViewHolder);

			convertView.setTag(R.id.tv_hotelName, childViewHolder.tv_hotelName);
			convertView.setTag(R.id.tv_area, childViewHolder.tv_area);
			convertView.setTag(R.id.tv_market, childViewHolder.tv_market);
			convertView.setTag(R.id.ratingBar, childViewHolder.tv_market);
			convertView.setTag(R.id.thumbnail, childViewHolder.tv_market);

			childViewHolder.tv_hotelName.setText(child.getName().toString());
			childViewHolder.tv_area.setText(child.getAreaname());
			childViewHolder.tv_market.setText(child.getMarketname());
			childViewHolder.ratingBar.setRating(Float.parseFloat(child
					.getRating()));

			// Uses the shared ImageLoader instance. A null image address skips loading, and any
			// exception from displayImage is silently ignored.
			imageLoader = ImageLoader.getInstance();
			try {
				if (child.getImage() != null) {

					String pictureUrl = child.getImage();
					imageLoader.displayImage(pictureUrl,
							childViewHolder.thumbnail);
				}
			} catch (Exception e) {
			}

		}

		class ChildViewHolder {
			TextView tv_hotelName, tv_area, tv_market;
			RatingBar ratingBar;
			ImageView thumbnail;
		}
	}

}
