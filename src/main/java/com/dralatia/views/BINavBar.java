/*
 * Bar with two image buttons that report taps to a delegate as an index: BUTTON_INDEX_BOOK_IT for
 * the book-it button and BUTTON_INDEX_NAV for the nav button.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dralatia.R;

public class BINavBar extends RelativeLayout {
    public static final int BUTTON_INDEX_BOOK_IT = 0;
    public static final int BUTTON_INDEX_NAV = 1;

    public BINavBarInterface delegate;

    private Boolean _enabled;

    // Widgets
    public ImageButton btBookIt;
    public ImageButton btNav;

    public BINavBar(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_binavbar, this);

        setId(R.id.BINavBar_layout);

        btBookIt = (ImageButton) findViewById(R.id.BINavBar_bt_book_it);
        btNav = (ImageButton) findViewById(R.id.BINavBar_bt_nav);

        final BINavBar bar = this;

        // delegate is called without a null check, so it must be assigned before either button can
        // be tapped.
        btBookIt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bar.delegate.biNavBarDidTouchButton(BINavBar.BUTTON_INDEX_BOOK_IT);
            }
        });

        btNav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bar.delegate.biNavBarDidTouchButton(BINavBar.BUTTON_INDEX_NAV);
            }
        });

        _enabled = false;
    }

    //
    // Interface
    //
    public interface BINavBarInterface {
        /**
         * Receives 0 or 1, matching the BUTTON_INDEX constants.
         */
        void biNavBarDidTouchButton(int index);
    }
}
