/*
 * Shows a labelled counter: the inflated layout supplies a title text, a value text, and plus and
 * minus image buttons. Every change to the count ends in setCount. That includes button clicks,
 * incrementCount, deccrementCount, setMaxCount and direct calls. setCount clamps the value between
 * _minCount and _maxCount, redraws both texts and then tells the delegate. The three constructors
 * run the same setup in the same order; only the single-argument one starts with a different
 * title.
 */
package com.dralatia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;

public class BIPlusMinus
    extends RelativeLayout
{
    /*
     * interface
     */

    public static final int DEFAULT_MAX_COUNT = 9999;
    public static final int DEFAULT_MIN_COUNT = 0;

    /**
     * Optional listener; setCount checks it for null on every call, so it can be set or cleared at
     * any time after construction.
     */
    public BIPlusMinusInterface delegate;

    public TextView txtTitle;
    public TextView txtTitleValue;
    public ImageButton btPlus;
    public ImageButton btMinus;

    /**
     * Current value, kept within _minCount.._maxCount once setCount has run; starts at 0.
     */
    private int _count;
    private int _minCount;
    private int _maxCount;
    private String _title;
    private Boolean _enabled;

    /**
     * Inflation must come before the findViewById calls, because the child views only exist once
     * the layout has been attached to this view.
     */
    public BIPlusMinus(Context context,
                       AttributeSet attrs,
                       int defStyle)
    {
        super(context, attrs, defStyle);

        // xml 
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_biplusminus, this);

        // id
        this.setId(R.id.BIPlusMinus_layout);
        this.txtTitle = (TextView)findViewById(R.id.BIPlusMinus_txt_title);
        this.txtTitleValue = (TextView)findViewById(R.id.BIPlusMinus_txt_title_value);
        this.btPlus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_plus);
        this.btMinus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_minus);

        // listener
        final BIPlusMinus plusMinus = this;
        this.btMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is changed first and then passed through setCount, which clamps it. At
                // count 0 with the default minimum, a click makes _count -1, then setCount(-1)
                // brings it back to 0 and still notifies the delegate with 0.
                _count = _count - 1;
                plusMinus.setCount(_count);
            }
        });
        this.btPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _count = _count + 1;
                plusMinus.setCount(_count);
            }
        });

        // default member values
        this._title = "Items";
        this._count = 0;
        this._maxCount = DEFAULT_MAX_COUNT;
        this._minCount = DEFAULT_MIN_COUNT;
        this._enabled = false;
        // Pushes the defaults into the two text views so the widget shows "Items: " and "0" before
        // any interaction.
        this.updateTextViewTitle();
    }

    public BIPlusMinus(Context context,
                       AttributeSet attrs)
    {
        super(context, attrs);

        // xml
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_biplusminus, this);

        // id
        this.setId(R.id.BIPlusMinus_layout);
        this.txtTitle = (TextView)findViewById(R.id.BIPlusMinus_txt_title);
        this.txtTitleValue = (TextView)findViewById(R.id.BIPlusMinus_txt_title_value);
        this.btPlus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_plus);
        this.btMinus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_minus);

        // listener
        final BIPlusMinus plusMinus = this;
        this.btMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _count = _count - 1;
                plusMinus.setCount(_count);
            }
        });
        this.btPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _count = _count + 1;
                plusMinus.setCount(_count);
            }
        });

        // default member values
        this._title = "Items";
        this._count = 0;
        this._maxCount = DEFAULT_MAX_COUNT;
        this._minCount = DEFAULT_MIN_COUNT;
        this._enabled = false;
        this.updateTextViewTitle();
    }

    public BIPlusMinus(Context context)
    {
        super(context);

        // xml
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_biplusminus, this);

        // id
        this.setId(R.id.BIPlusMinus_layout);
        this.txtTitle = (TextView)findViewById(R.id.BIPlusMinus_txt_title);
        this.txtTitleValue = (TextView)findViewById(R.id.BIPlusMinus_txt_title_value);
        this.btPlus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_plus);
        this.btMinus = (ImageButton)findViewById(R.id.BIPlusMinus_bt_minus);

        // listener
        final BIPlusMinus plusMinus = this;
        this.btMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _count = _count - 1;
                plusMinus.setCount(_count);
            }
        });
        this.btPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _count = _count + 1;
                plusMinus.setCount(_count);
            }
        });

        // default member values
        this._title = "Plus/Minus";
        this._count = 0;
        this._maxCount = DEFAULT_MAX_COUNT;
        this._minCount = DEFAULT_MIN_COUNT;
        this._enabled = false;
        this.updateTextViewTitle();
    }

    /**
     * Splits the display across two views: the title view gets the title plus ": " and the value
     * view gets the decimal count, e.g. title "Items" with count 3 gives "Items: " and "3".
     */
    private void updateTextViewTitle()
    {
        String title = this._title + ": ";
        String value = String.valueOf(this._count);
        this.txtTitleValue.setText(value);
        this.txtTitle.setText(title);
    }

    public void setTitle(String title)
    {
        this._title = title;
        this.updateTextViewTitle();
    }

    /**
     * The maximum is kept strictly above the minimum: with a minimum of 0, setMaxCount(0) or
     * setMaxCount(-5) stores 1. A current count above the new maximum is pulled down through
     * setCount, so the delegate hears of it; count 20 then setMaxCount(10) gives count 10.
     */
    public void setMaxCount(int count)
    {
        if (count <= this._minCount)
        {
            count = this._minCount + 1;
        }
        this._maxCount = count;

        if (this._count > this._maxCount)
        {
            this.setCount(this._maxCount);
        }
    }

    /**
     * Clamps, stores, redraws, then notifies, so a delegate calling getCount sees the stored
     * value. The delegate fires on every call, even when the clamped value equals the old one.
     */
    public void setCount(int count)
    {
        if (count > this._maxCount)
        {
            count = this._maxCount;
        }
        else if (count < this._minCount)
        {
            count = this._minCount;
        }

        this._count = count;
        this.updateTextViewTitle();

        if (this.delegate != null)
        {
            this.delegate.biPlusMinusCountDidChange(this, this._count);
        }
    }

    public int getCount()
    {
        return this._count;
    }

    /**
     * Goes through setCount, so at the maximum the count stays put but the delegate still fires.
     */
    public void incrementCount()
    {
        int newCount = this._count + 1;
        this.setCount(newCount);
    }

    public void deccrementCount()
    {
        int newCount = this._count - 1;
        this.setCount(newCount);
    }

    /*
     * nested class
     */

    public interface BIPlusMinusInterface
    {
        /**
         * Called by setCount after both texts are updated, with the clamped count.
         */
        public void biPlusMinusCountDidChange(BIPlusMinus plusMinus, int count);
    }
}
