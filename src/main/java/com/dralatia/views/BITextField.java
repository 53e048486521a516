/*
 * Builds a row with left and right text labels, an image and a touch-area button, all inflated
 * from one layout and exposed as public fields that callers fill in or attach listeners to.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;

public class BITextField
        extends RelativeLayout
{
    /*
     * interface
     */

    public TextView txtLeft;
    public TextView txtRight;
    public ImageView image;
    public Button btTouchArea;

    public BITextField(Context context)
    {
        super(context);

        // id
        this.setId(R.id.BITextField_layout);

        // xml 
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view adds the layout's children here, so the lookups below can find
        // them.
        inflater.inflate(R.layout.view_bitextfield, this);

        this.txtLeft = (TextView)findViewById(R.id.BITextField_txt_left);
        this.txtRight = (TextView)findViewById(R.id.BITextField_txt_right);
        this.image = (ImageView)findViewById(R.id.BITextField_image);
        this.btTouchArea = (Button)findViewById(R.id.BITextField_bt_touch_area);

        // Both labels start empty whatever text the layout defines.
        this.txtLeft.setText("");
        this.txtLeft.setId(R.id.BITextField_txt_left);
        this.txtRight.setText("");
        this.txtRight.setId(R.id.BITextField_txt_right);


    }
}
