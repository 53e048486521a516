package com.dralatia.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;

/**
 * Layout for one head and one text field. 
 * Can be used like SeekBar, when you use a listener
 * For e.g age picker
 */
public class FTTSeekbar extends RelativeLayout {
	
	/**
	 * Label there is written e.g. "Age of Driver"
	 */
	public TextView txtTitle;
	
	/**
	 * TextView for writing the input text
	 * e.g. "18" 
	 */
	private TextView txtDriver;
	
	public FTTSeekbar(Context context, AttributeSet attrs) { 
        super(context,attrs);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.view_biseekbar, this);
		
		txtDriver = (TextView) vi.findViewById(R.id.BITextField_txt_right);
		// The tag, not the shown text, holds the age. It starts as Integer 0, and setDriverAgeText
		// leaves it untouched.
		txtDriver.setTag(0);
	}
	
	/**
	 * Set text of driver age
	 */
	public void setDriverAgeText(String aText){
		// A null aText is shown as the text "null".
		txtDriver.setText(String.valueOf(aText));
	}
	
	/**
	 * Get text of driver age
	 */
	public String getDriverText(){
		return txtDriver.getText().toString();
	}
	
	/**
	 * A tag that is not all digits resets both text and tag to "not specified" and 0, and 0 is
	 * returned.
	 */
	public int getAge() {
		String title = txtDriver.getTag().toString().trim();
		int age;
		if (TextUtils.isDigitsOnly(title)) {
			age = Integer.valueOf(txtDriver.getTag().toString().trim());
		}
		else {
			age = 0;
			txtDriver.setText(getContext().getString(R.string.driver_age_not_specified));
			txtDriver.setTag(0);
		}
		return age;
	}
}
