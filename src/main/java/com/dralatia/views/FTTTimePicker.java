/*
 * A 12-hour time-picking overlay opened with show(PICK_UP) or show(DROP_OFF) that reports the
 * chosen time to the hosting SearchActivity on confirm. Confirm calls hide(), which formats the
 * time with getTime and passes it to the setter matching the remembered choice. The overlay
 * background and the cancel button only set the view to GONE, so nothing is reported. A delegate,
 * if set, is told of every time change before confirmation.
 */
package com.dralatia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.dralatia.R;
import com.dralatia.activities.SearchActivity;

public class FTTTimePicker extends RelativeLayout implements TimePicker.OnTimeChangedListener{

	public static final int PICK_UP = 0;
	public static final int DROP_OFF = 1;
		
	private static final String TIME_AM = "AM";
	private static final String TIME_PM = "PM";
	
	public Button btOverlay;
	public TimePicker timePicker;
	public Button btCancel;
	public Button btConfirm;
	
	Context mContext;
	
	public BITimePickerInterface delegate;
	
	public View.OnClickListener onClickDismiss = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			setVisibility(View.GONE);
		}
	};
	/**
	 * Set by show() and read by setTimeReturn; before any show() it is 0, which means PICK_UP.
	 */
	int timeReturnChoice;
	
	
	
	public FTTTimePicker(Context context, AttributeSet attrs) { 
		super(context,attrs);
		
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_bitimepicker, this);
		
		btOverlay = (Button) findViewById(R.id.BITimePicker_bt_overlay);
		btOverlay.setOnClickListener(this.onClickDismiss);
		
		timePicker = (TimePicker) findViewById(R.id.BITimePicker_time_picker);
		
		btCancel = (Button) findViewById(R.id.BITimePicker_bt_cancel);
		btCancel.setOnClickListener(this.onClickDismiss);
		
		btConfirm = (Button) findViewById(R.id.BITimePicker_bt_confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				
			}
		});
		
		// Blocking descendant focus keeps the picker's inner fields from taking focus, so the time
		// is changed through the controls rather than typed.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		timePicker.setIs24HourView(false);
		timePicker.setOnTimeChangedListener(this);
	}
	
	public String getTime() {
		String AM_PM_Indicator;
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		
		if(hour >= 12) {
			AM_PM_Indicator = TIME_PM;
		} else {
			AM_PM_Indicator = TIME_AM;
		}
		
		// Converts 24-hour to 12-hour form: 13:05 gives "1:05 PM", 0:07 gives "12:07 AM", and
		// 12:30 stays "12:30 PM".
		if(hour > 12) {
			hour -= 12;
		} else if(hour == 0) {
			hour = 12;
		}
		
		String stringHour = String.valueOf(hour);
		String stringMinute = String.valueOf(minute);
		
		if(minute < 10) {
			stringMinute = "0" + stringMinute;
		}

		return stringHour + ":" + stringMinute + " " + AM_PM_Indicator;
	}
	
	public void show(int timeChoice) {
		timeReturnChoice = timeChoice;
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setTimeReturn();
		this.setVisibility(View.GONE);
	}
	
	private void setTimeReturn() {
		// Any choice other than DROP_OFF counts as pick-up, and the context must be a
		// SearchActivity for either cast.
		if(timeReturnChoice == DROP_OFF) {
			((SearchActivity)mContext).setDropOffTime(this.getTime());
		} else {
			((SearchActivity)mContext).setPickUpTime(this.getTime());
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if(delegate != null){
			delegate.biTimePickerTimeDidChange(this);
		}		
	}
	
	public interface BITimePickerInterface{
		
		public void biTimePickerTimeDidChange(FTTTimePicker aTimePicker);
	}

}
