package com.dralatia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.activities.R;

/**
 * TextView with Label and Calendar
 * Can be used like an Edittext, when you use a listener and hideCalendarIcon=true
 */
public class FTTDateTimePickerEditText extends RelativeLayout {
	/**
	 * Label there is written the input name
	 * e.g. "Age of Driver"
	 */
	public TextView txtLeft;
	
	/**
	 * TextView for writting the input text
	 * e.g. "18" 
	 */
	public TextView txtRight;
	
	/**
	 * Calendar
	 */
	public ImageView image;
	
	/**
	 * Touch area
	 */
	public Button btTouchArea;
	
	/**
	 * String of label
	 * set in the layout XML
	 */
	private String textField;
	
	/**
	 * Bool calendar
	 * set in the layout XML
	 */
	private boolean hideCalendarIcon;

	/**
	 * Attributes are read before inflating. hiddenCalendar defaults to false, so the calendar icon
	 * is shown unless the XML hides it.
	 */
	public FTTDateTimePickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FTTDatePickerEditTextView, 0, 0);

		textField = styledAttributes.getString(R.styleable.FTTDatePickerEditTextView_text);
		hideCalendarIcon = styledAttributes.getBoolean(R.styleable.FTTDatePickerEditTextView_hiddenCalendar, false);
		styledAttributes.recycle();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(com.dralatia.R.layout.view_bitextfield, this);
		
		txtLeft = (TextView) vi.findViewById(com.dralatia.R.id.BITextField_txt_left);
		txtLeft.setText(textField);
		
		txtRight = (TextView) vi.findViewById(com.dralatia.R.id.BITextField_txt_right);
		// The value field starts empty until setTime is called.
		txtRight.setText("");
		
		image = (ImageView) vi.findViewById(com.dralatia.R.id.BITextField_image);
		// Must run after image is looked up, since setHideCalendarIcon dereferences it.
		setHideCalendarIcon(hideCalendarIcon);
		
		// No listener is attached here; callers attach one to react to taps on the field.
		btTouchArea = (Button) vi.findViewById(com.dralatia.R.id.BITextField_bt_touch_area);	
	}
	
	/**
	 * Set text of label
	 */
	public void setText(String aText){
		this.textField = aText;
		txtLeft.setText(textField);
	}	
	
	/**
	 * Set date in TextView of a FTTDatePickerEditText
	 * @param aDate formated String of a date, e.g. "01.01.2012"
	 */
	public void setTime(String aDate){
		txtRight.setText(aDate);
	}
	
	/**
	 * Hide/show calendar icon 
	 */
	public void setHideCalendarIcon(boolean aValue){
		this.hideCalendarIcon = aValue;
		if(hideCalendarIcon){
			// GONE rather than INVISIBLE, so the icon also gives up its space in the layout.
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);
		}
	}	
}
