/*
 * A title bar with a title text and left and right image buttons that report finger-up touches to
 * a delegate. Touch listeners are attached only while the buttons are enabled, and that flag
 * starts false. Nothing reaches the delegate until enableButtons(true) is called.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;

public class BITitleBar
        extends RelativeLayout
        implements View.OnTouchListener
{
    /*
     * interface
     */
    public BITitleBarInterface delegate;

    public TextView txtTitle;
    public ImageButton btLeft;
    public ImageButton btRight;

    /**
     * Records whether this view is currently registered as both buttons' touch listener.
     */
    private Boolean _enabled;

    public BITitleBar(Context context)
    {
        super(context);

        this.setId(R.id.BITitleBar_layout);

        // xml 
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bititlebar, this);

        // set id
        this.txtTitle = (TextView)findViewById(R.id.BITitleBar_txtTitle);
        this.btLeft = (ImageButton)findViewById(R.id.BITitleBar_btLeft);
        this.btRight = (ImageButton)findViewById(R.id.BITitleBar_btRight);

        // default values
        this._enabled = false;
    }

    /**
     * Acts only when the state changes, so repeated calls with the same value neither register nor
     * clear the listeners again. The argument is unboxed, so a null Boolean throws
     * NullPointerException.
     */
    public void enableButtons(Boolean enabled)
    {
        if (enabled && !this._enabled)
        {
            this._enabled = true;
            this.btLeft.setOnTouchListener(this);
            this.btRight.setOnTouchListener(this);
        }
        else if (!enabled && this._enabled)
        {
            this._enabled = false;
            this.btLeft.setOnTouchListener(null);
            this.btRight.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View view,
                           MotionEvent event)
    {
        // Only the finger-up action is reported, so one tap gives one callback.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (view == this.btLeft)
            {
                /*
                 * Bt Left
                 */

                if (this.delegate != null)
                {
                    this.delegate.biTitleBarDidTouchButtonLeft(this);
                }
            }
            else if (view == this.btRight)
            {
                /*
                 * bt Right
                 */

                if (this.delegate != null)
                {
                    this.delegate.biTitleBarDidTouchButtonRight(this);
                }
            }
        }

        // Returning false leaves the touch unconsumed, so the buttons' own touch handling still
        // runs.
        return false;
    }

    /*
     * nested class
     */

    public interface BITitleBarInterface
    {
        public void biTitleBarDidTouchButtonLeft(BITitleBar titleBar);
        public void biTitleBarDidTouchButtonRight(BITitleBar titleBar);
    }
}
