/*
 * A plus/minus counter row that reads its title, bounds and two mode flags from XML attributes and
 * keeps an integer counter clamped between a minimum and a maximum. The buttons call
 * incrementCounter or decrementCounter, which update the shown number and send an analytics event
 * chosen by the type string. The listeners then compare the counter before and after the call and,
 * in room or child mode, forward a real change to the hosting SearchActivity. setType must be
 * called before either button is pressed, since both counter methods read it.
 */
package com.dralatia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.activities.R;
import com.dralatia.activities.SearchActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FTTCompoundItemPicker extends RelativeLayout {

	/**
	 * Picks the analytics label; compared case-insensitively with "room", "adult" and "children",
	 * and any other value sends no event.
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private int _counter = 0;
	private int _roomIndex = 0;

	TextView tv_title; // text with values (peoples, nights, ...)
	TextView tv_value; // numeric value
	ImageButton btn_plus;
	ImageButton btn_minus;
	private String _title;
	private int _minCount;
	private int _maxCount;

	Context mContext;

	private final static String LOG_TAG = "FTTRestAPI";

	/**
	 * When roomCount is set it wins and childCount is not consulted.
	 */
	private boolean _returnRoomCount;
	private boolean _returnChildCount;

	public FTTCompoundItemPicker(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CompoundItemPickerView, 0, 0);

		// writing all the values from the XML attributes into the properties for the label
		_title = attributes.getString(R.styleable.CompoundItemPickerView_title);
		_minCount = attributes.getInt(R.styleable.CompoundItemPickerView_min,
				0);
		// Bounds fall back to 0 and 9999 when the XML omits them.
		_maxCount = attributes.getInt(R.styleable.CompoundItemPickerView_max,
				9999);

		_returnRoomCount = attributes.getBoolean(
				R.styleable.CompoundItemPickerView_roomCount, false);
		_returnChildCount = attributes.getBoolean(
				R.styleable.CompoundItemPickerView_childCount, false);

		attributes.recycle();

		final String mInflaterService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mInflaterService);
		final View layout = inflater.inflate(com.dralatia.R.layout.view_biplusminus, this,
				true);

		tv_title = (TextView) layout
				.findViewById(com.dralatia.R.id.BIPlusMinus_txt_title);
		tv_title.setText(_title);

		tv_value = (TextView) layout
				.findViewById(com.dralatia.R.id.BIPlusMinus_txt_title_value);
		tv_value.setText(Integer.toString(_counter));

		btn_plus = (ImageButton) layout
				.findViewById(com.dralatia.R.id.BIPlusMinus_bt_plus);
		btn_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is notified only when the counter went up, not when it is already at max.
				int before = _counter;
				incrementCounter();
				
				// At a bound the counter method leaves the value unchanged but still returns
				// normally, so comparing with the earlier value is what suppresses the activity
				// callback.
				if (_counter == before) {
					return;
				}
				if (_returnRoomCount) {
					// The cast requires a SearchActivity context whenever a mode flag is set; any
					// other context throws ClassCastException on the first effective press.
					SearchActivity act = (SearchActivity) mContext;
					act.addRoom();
				} else {
					if (_returnChildCount) {
						SearchActivity act = (SearchActivity) mContext;
						act.addChild(_roomIndex);
					}
				}

			}

		});
		btn_minus = (ImageButton) layout
				.findViewById(com.dralatia.R.id.BIPlusMinus_bt_minus);
		btn_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int before = _counter;
				decrementCounter();
				if (_counter == before) {
					return;
				}
				if (_returnRoomCount) {
					SearchActivity act = (SearchActivity) mContext;
					act.removeRoom();
				} else {
					if (_returnChildCount) {
						SearchActivity act = (SearchActivity) mContext;
						act.removeChild(_roomIndex);
					}
				}
			}
		});
	}

	public void setMinCount(int c) {
		// A minimum at or above the maximum is pulled to one below it, e.g. with max 12,
		// setMinCount(15) stores 11; a counter below the new minimum is then raised to it.
		c = (c >= _maxCount) ? _maxCount - 1 : c;
		_minCount = c;
		if (_counter < _minCount) {
			setCounter(_minCount);
		}
	}

	public void setMaxCount(int c) {
		// Mirrors setMinCount: with min 1, setMaxCount(0) stores 2, keeping min strictly below
		// max.
		c = (c <= _minCount) ? _minCount + 1 : c;
		_maxCount = c;
		if (_counter > _maxCount) {
			setCounter(_maxCount);
		}
	}

	public void setCounter(int c) {
		// Clamps instead of rejecting, e.g. with bounds 1..12, setCounter(20) stores 12; no
		// analytics event or activity callback comes from here.
		if (c > _maxCount) {
			c = _maxCount;
		} else if (c < _minCount) {
			c = _minCount;
		}
		_counter = c;
		tv_value.setText(Integer.toString(_counter));
	}

	public int get_roomIndex() {
		return _roomIndex;
	}

	public void set_roomIndex(int _roomIndex) {
		this._roomIndex = _roomIndex;
	}

	public int getCount() {
		return _counter;
	}

	public void incrementCounter() {
		// At the maximum nothing changes, yet the event below is still sent with the unchanged
		// value.
		if (_counter < _maxCount) {
			_counter++;
			tv_value.setText(Integer.toString(_counter));
		}

		if (getType().equalsIgnoreCase("room")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Rooms").setValue(_counter).build());
		}

		if (getType().equalsIgnoreCase("adult")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Adults").setValue(_counter).build());
		}

		if (getType().equalsIgnoreCase("children")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Children").setValue(_counter).build());
		}
	}

	public void decrementCounter() {
		// Same as incrementCounter, bounded by the minimum instead.
		if (_counter > _minCount) {
			_counter--;
			tv_value.setText(Integer.toString(_counter));
		}
		if (getType().equalsIgnoreCase("room")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Rooms").setValue(_counter).build());
		}
		if (getType().equalsIgnoreCase("adult")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Adults").setValue(_counter).build());
		}
		if (getType().equalsIgnoreCase("children")) {
			Tracker tracker = BIApplication.getInstance()
					.getGoogleAnalyticsTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Travel Planner").setAction("Changed value")
					.setLabel("Children").setValue(_counter).build());
		}
	}

}
