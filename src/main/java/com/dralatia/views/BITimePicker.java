/*
 * Presents a time picker as a view that is added to and removed from a parent ViewGroup, with
 * confirm, cancel and overlay buttons. Listeners are attached only in show and detached in hide,
 * so touches and time changes reach this class, and through it the delegate, only while the view
 * has a parent. Confirm reports a confirm, while both cancel and the overlay report a cancel; all
 * three then hide the view. getTime formats the picker's hour and minute as a 12-hour string with
 * an AM or PM suffix.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.dralatia.R;

public class BITimePicker
    extends RelativeLayout
    implements View.OnTouchListener,TimePicker.OnTimeChangedListener
{
    /*
     * interface
     */

    private static final String TIME_AM = "AM";
    private static final String TIME_PM = "PM";

    /**
     * Optional; every callback site checks it for null.
     */
    public BITimePickerInterface delegate;

    public Button btOverlay;
    public TimePicker timePicker;
    public Button btCancel;
    public Button btConfirm;

    public BITimePicker(Context context)
    {
        super(context);

        // id
        this.setId(R.id.BITimePicker_layout);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bitimepicker, this);

        // set id
        this.btOverlay = (Button)findViewById(R.id.BITimePicker_bt_overlay);
        this.timePicker = (TimePicker)findViewById(R.id.BITimePicker_time_picker);
        this.btCancel = (Button)findViewById(R.id.BITimePicker_bt_cancel);
        this.btConfirm = (Button)findViewById(R.id.BITimePicker_bt_confirm);

        // keep the picker's child views from taking focus
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // The picker shows 12-hour mode, matching the AM/PM text built by getTime.
        timePicker.setIs24HourView(false);
    }

    /**
     * Converts the 0-23 hour: 0 becomes 12 AM, 1-11 stay AM, 12 stays 12 PM, and 13-23 lose 12 and
     * become PM. Minutes below 10 get a leading zero. For example, hour 13 and minute 5 give "1:05
     * PM", and hour 0 and minute 30 give "12:30 AM".
     */
    public String getTime()
    {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        String mainBody;
        String timeModifier;
        String sHour;
        String sMinute;

        String AM_PM = TIME_AM;

        if (hour >= 12)
        {
            AM_PM = TIME_PM;
        }

        if (hour > 12)
        {
            hour -= 12;
        }
        else if (hour == 0)
        {
            hour = 12;
        }

        sHour = String.valueOf(hour);
        sMinute = String.valueOf(minute);
        if (minute < 10)
        {
            sMinute = "0" + sMinute;
        }

        mainBody = sHour + ":" + sMinute;
        timeModifier = AM_PM;
        return mainBody + " " + timeModifier;
    }

    /**
     * If the view already has a parent, hide detaches it first and fires biTimePickerDidHide, so
     * showing it again produces a hide callback and then a show callback. Listeners are attached
     * after addView, and biTimePickerDidShow comes last.
     */
    public void show(ViewGroup vg)
    {
        // remove from parent view if present
        ViewGroup parentVg = (ViewGroup)this.getParent();

        if (parentVg != null)
        {
            this.hide();
        }

        // add to view
        vg.addView(this);

        this.btConfirm.setOnTouchListener(this);
        this.btCancel.setOnTouchListener(this);
        this.btOverlay.setOnTouchListener(this);
        this.timePicker.setOnTimeChangedListener(this);

        if (this.delegate != null)
        {
            this.delegate.biTimePickerDidShow(this);
        }
    }

    /**
     * Does nothing when the view has no parent, so repeated calls fire biTimePickerDidHide only
     * once.
     */
    public void hide()
    {
        // remove from parent view if present
        ViewGroup parentVg = (ViewGroup)this.getParent();
        if (parentVg != null)
        {
            parentVg.removeView(this);

            this.btConfirm.setOnTouchListener(null);
            this.btCancel.setOnTouchListener(null);
            this.btOverlay.setOnTouchListener(null);
            this.timePicker.setOnTimeChangedListener(null);

            if (this.delegate != null)
            {
                this.delegate.biTimePickerDidHide(this);
            }
        }
    }

    /*
     * timepickerinterface overrides
     */

    @Override
    public void onTimeChanged(TimePicker view,
                              int hourOfDay,
                              int minute)
    {
        if (this.delegate != null)
        {
            this.delegate.biTimePickerTimeDidChange(this);
        }
    }

    /*
     * onTouchInterface overrides
     */

    @Override
    public boolean onTouch(View view,
                           MotionEvent event)
    {
        // Only the finger-up action counts as a press, so one tap gives one callback.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (view == this.btConfirm)
            {
                /*
                 * bt confirm
                 */

                if (this.delegate != null)
                {
                    // The delegate is told before hide, so its confirm callback runs while the
                    // view is still attached and is followed by biTimePickerDidHide.
                    this.delegate.biTimePickerDidConfirm(this);
                }
                this.hide();
            }
            else if (view == this.btCancel)
            {
                /*
                 * bt cancel
                 */

                if (this.delegate != null)
                {
                    this.delegate.biTimePickerDidCancel(this);
                }
                this.hide();
            }
            else if (view == this.btOverlay)
            {
                /*
                 * Bt Overlay
                 */

                if (this.delegate != null)
                {
                    this.delegate.biTimePickerDidCancel(this);
                }
                this.hide();
            }
        }

        // Returning false leaves the event unconsumed, so the buttons' own touch handling still
        // runs.
        return false;
    }

    /*
     * nested BITimePickerInterface
     */

    public interface BITimePickerInterface
    {
        public void biTimePickerDidHide(BITimePicker timePicker);
        public void biTimePickerDidShow(BITimePicker timePicker);
        public void biTimePickerTimeDidChange(BITimePicker timePicker);
        public void biTimePickerDidConfirm(BITimePicker timePicker);
        public void biTimePickerDidCancel(BITimePicker timePicker);
    }
}
