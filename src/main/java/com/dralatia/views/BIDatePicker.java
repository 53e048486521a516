/*
 * Overlay view that wraps a DatePicker with confirm, cancel and backdrop buttons; show attaches it
 * to a ViewGroup and hide detaches it. Each button notifies the optional delegate and then calls
 * hide, which fires biDatePickerDidHide only if the view was attached. The chosen date is then
 * read through getDateAsString or getDate.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.dralatia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BIDatePicker extends RelativeLayout{
    public static final String[] months = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    private static String _stringFormat = "mm/dd/yyyy";
    
    public BIDatePickerInterface delegate;
    
    public Button btOverlay;
    public Button btConfirm;
    public Button btCancel;
    public DatePicker datePicker;
    
    private SimpleDateFormat _dateFormat;
    
    public BIDatePicker(Context context) {
        super(context);
        // Final alias so that the anonymous listeners can refer to the picker.
        final BIDatePicker picker = this;
        setId(R.id.BIDatePicker_layout);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bidatepicker, this);
        
        btOverlay = (Button)findViewById(R.id.BIDatePicker_bt_overlay);
        datePicker = (DatePicker)findViewById(R.id.BIDatePicker_date_picker);
        btCancel = (Button)findViewById(R.id.BIDatePicker_bt_cancel);
        btConfirm = (Button)findViewById(R.id.BIDatePicker_bt_confirm);
        
        btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picker.delegate != null){
					picker.delegate.biDatePickerDidConfirm(picker);
				}
				picker.hide();
			}
		});
        
        btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picker.delegate != null){
					picker.delegate.biDatePickerDidCancel(picker);
				}
				picker.hide();
			}
		});
        
        // A tap on the backdrop counts as a cancel.
        btOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picker.delegate != null){
					picker.delegate.biDatePickerDidCancel(picker);
				}
				picker.hide();
			}
		});
        
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The minimum is one second before now, so today stays selectable and earlier days are
        // blocked.
        datePicker.setMinDate(System.currentTimeMillis()-1000);
        setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
        _dateFormat = new SimpleDateFormat(_stringFormat);
    }
    
    /**
     * If the view is already attached somewhere, hide detaches it first, so didHide fires before
     * didShow.
     */
    public void show(ViewGroup viewGroup){
        ViewGroup parent = (ViewGroup)getParent();
        
        if(parent != null){
            hide();
        }
        
        viewGroup.addView(this);
        
        if(delegate != null)
        	delegate.biDatePickerDidShow(this);
    }
    
    public void hide(){
        ViewGroup parent = (ViewGroup)getParent();
        
        if(parent != null){
            parent.removeView(this);
            
            btConfirm.setOnTouchListener(null);
            btCancel.setOnTouchListener(null);
            btOverlay.setOnTouchListener(null);
            
            if(delegate != null)
            	delegate.biDatePickerDidHide(this);
        }
    }
    
    public interface BIDatePickerInterface{
    	public void biDatePickerDidConfirm(BIDatePicker biDatePicker);
    	public void biDatePickerDidCancel(BIDatePicker biDatePicker);
    	public void biDatePickerDidShow(BIDatePicker biDatePicker);
    	public void biDatePickerDidHide(BIDatePicker biDatePicker);
    }
    
    public String getDateAsString(){
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int year = datePicker.getYear();

        // DatePicker months are zero-based, hence the +1. There is no zero padding, so month index
        // 2 and day 5 give "3/5/" followed by the year.
        return String.valueOf(month+1)+"/"+String.valueOf(day)+"/"+String.valueOf(year);
    }
    
    public Date getDate(){
    	Calendar cal = Calendar.getInstance();
    	// Calendar.set with three arguments keeps the current time of day from getInstance in the
    	// hour, minute and second fields.
    	cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
    	
    	return cal.getTime();
    }
}
