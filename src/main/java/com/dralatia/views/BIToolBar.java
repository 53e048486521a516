/*
 * A row of four image buttons that forward clicks to a delegate as an index, one constant per
 * button. Each button gets its own click listener in the constructor. Each listener checks the
 * delegate at click time, so it can be assigned after construction and a click with no delegate is
 * ignored.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dralatia.R;

public class BIToolBar
        extends RelativeLayout
{
    /*
     * interface
     */

    public static final int BUTTON_INDEX_CALL_US = 0;
    public static final int BUTTON_INDEX_TOP_DETAILS = 1;
    public static final int BUTTON_INDEX_LOGIN = 2;
    public static final int BUTTON_INDEX_SHARE = 3;

    public BIToolBarInterface delegate;

    public ImageButton btCallUs;
    public ImageButton btTopDetails;
    public ImageButton btLogin;
    public ImageButton btShare;

    private Boolean _enabled;

    public BIToolBar(Context context)
    {
        super(context);

        // id
        this.setId(R.id.BIToolBar_layout);

        // xml 
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bitoolbar, this);

        this.btCallUs = (ImageButton)findViewById(R.id.BIToolBar_bt_call_us);
        this.btTopDetails = (ImageButton)findViewById(R.id.BIToolBar_bt_top_details);
        this.btLogin = (ImageButton)findViewById(R.id.BIToolBar_bt_login);
        this.btShare = (ImageButton)findViewById(R.id.BIToolBar_bt_share);

        // The anonymous listeners read the delegate through this reference, so they see whichever
        // delegate is set when the click happens.
        final BIToolBar bar = this;
        btCallUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bar.delegate != null)
                {
                    bar.delegate.biToolBarDidTouchButton(BUTTON_INDEX_CALL_US);
                }
            }
        });

        btTopDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bar.delegate != null)
                {
                    bar.delegate.biToolBarDidTouchButton(BUTTON_INDEX_TOP_DETAILS);
                }
            }
        });

        btLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bar.delegate != null)
                {
                    bar.delegate.biToolBarDidTouchButton(BUTTON_INDEX_LOGIN);
                }
            }
        });

        btShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bar.delegate != null)
                {
                    bar.delegate.biToolBarDidTouchButton(BUTTON_INDEX_SHARE);
                }
            }
        });
    }

    /*
     * nested class
     */

    public interface BIToolBarInterface
    {
        /**
         * Receives one of the four BUTTON_INDEX constants, 0 to 3.
         */
        public void biToolBarDidTouchButton(int index);
    }
}
