/*
 * A room row holding an adults picker and a children picker, titled from XML and configured in
 * code after inflation. setRoomIndex gives both pickers the same index, which their activity
 * callbacks report.
 */
package com.dralatia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatia.activities.R;

/**
 * Widget with compound items (person count with +/- buttons)
 *
 */
public class FTTRoomPersonCountRow extends LinearLayout {

	TextView rowTitle;
	FTTCompoundItemPicker adultsPicker;
	FTTCompoundItemPicker childrenPicker;
	
	public FTTRoomPersonCountRow(final Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray styledAttributes = context.obtainStyledAttributes(
				attrs, R.styleable.FTTRoomPersonCountRow);

		String rowText = styledAttributes.getString(R.styleable.FTTRoomPersonCountRow_rowTitle);
		styledAttributes.recycle();

		final String mInflaterService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mInflaterService);
		final View layout = inflater.inflate(com.dralatia.R.layout.view_room_row, this,
				true);
		rowTitle = (TextView) layout.findViewById(com.dralatia.R.id.tv_room_row_title);
		rowTitle.setText(rowText);

		adultsPicker = (FTTCompoundItemPicker) layout
				.findViewById(com.dralatia.R.id.room_row_adults_picker);
		// setCounter runs before the bounds are narrowed, so the 1 is first clamped to the XML
		// bounds; setMinCount(1) then lifts the counter to 1 if it ended lower.
		adultsPicker.setCounter(1);
		adultsPicker.setMinCount(1);
		adultsPicker.setMaxCount(12);
		adultsPicker.setType("adult");
		
		childrenPicker = (FTTCompoundItemPicker) layout
				.findViewById(com.dralatia.R.id.room_row_children_picker);
		// The children minimum stays at the XML value, 0 unless the layout sets one.
		childrenPicker.setCounter(0);
		childrenPicker.setMaxCount(6);
		childrenPicker.setType("children");
	}

	public int getAdults() {
		return adultsPicker.getCount();
	}

	public void setAdults(int adults) {
		this.adultsPicker.setCounter(adults);
	}

	public int getChildren() {
		return childrenPicker.getCount();
	}

	public void setChildren(int children) {
		this.childrenPicker.setCounter(children);
	}
	
	
	public void reset(int adultcount) {
		// Adults become one more than the argument, clamped to 1..12: reset(2) gives 3, reset(20)
		// gives 12.
		adultsPicker.setCounter(adultcount+1);
		childrenPicker.setCounter(0);
	}
	
	public void reset() {
		adultsPicker.setCounter(1);
		childrenPicker.setCounter(0);
	}
	
	public  void setRoomIndex(int index) {
		adultsPicker.set_roomIndex(index);
		childrenPicker.set_roomIndex(index);
	}


}
