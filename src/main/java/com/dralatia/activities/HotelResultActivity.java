/*
 * An activity that hosts fragments but only calls the superclass in onCreate and sets no content
 * view.
 */
package com.dralatia.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class HotelResultActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
