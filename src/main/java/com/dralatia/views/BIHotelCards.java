/*
 * Card view for one hotel: it inflates view_bihotelcards into itself and keeps public references
 * to the image, the five star icons and the text fields, so the caller can fill them in directly.
 */
package com.dralatia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;

public class BIHotelCards extends RelativeLayout {
	public ImageView imageView;
	public ImageView star1;
	public ImageView star2;
	public ImageView star3;
	public ImageView star4;
	public ImageView star5;
	public TextView txtTitle;
	public TextView txtRating;
	public TextView txtDescription;
	public TextView txtPrice;
	public Button btSelect;

	public BIHotelCards(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_bihotelcards, this);

		imageView = (ImageView) findViewById(R.id.BIHotelCardS_imageView);

		// Each of the five star icons is looked up on its own; the caller sets each one.
		star1 = (ImageView) findViewById(R.id.BIHotelCardS_star_1);
		star2 = (ImageView) findViewById(R.id.BIHotelCardS_star_2);
		star3 = (ImageView) findViewById(R.id.BIHotelCardS_star_3);
		star4 = (ImageView) findViewById(R.id.BIHotelCardS_star_4);
		star5 = (ImageView) findViewById(R.id.BIHotelCardS_star_5);

		txtTitle = (TextView) findViewById(R.id.BIHotelCardS_txtTitle);
		txtRating = (TextView) findViewById(R.id.hotel_card_promotion);
		txtDescription = (TextView) findViewById(R.id.BIHotelCardS_txtDescription);
		txtPrice = (TextView) findViewById(R.id.BIHotelCardS_txtPrice);

	}
	
}
