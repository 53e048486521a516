/*
 * A country selector wrapping a Spinner and a label that mirrors the current choice; callers
 * supply the list through setAdapter, and a tap anywhere on the row opens the spinner's dropdown
 * through performClick.
 */
package com.dralatia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.R;

public class FTTCountryPicker extends LinearLayout implements View.OnClickListener{
	
	private final static String LOG_TAG = "FTTCountryPicker";
	private Context context;
	public Spinner countrySpinner;
	private TextView selectedCountry;
	private ArrayAdapter<String> countryAdapter;

	public FTTCountryPicker(Context context, AttributeSet attrs) { 
        super(context,attrs);
        // Registering the view as its own click listener routes taps on the whole row to onClick
        // below.
        super.setOnClickListener(this);
        this.context = context;
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.country_info, this);
        
        selectedCountry = (TextView) v.findViewById(R.id.tv_booking_countryselection);
        countrySpinner = (Spinner) v.findViewById(R.id.spn_booking_country);
        
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override 
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				// Copies the chosen item's text into the label, which getSelectedCountry later
				// returns.
				selectedCountry.setText(adapterView.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	
	public void setAdapter(ArrayAdapter<String> aAdapter) {
		countrySpinner.setAdapter(aAdapter);
		countryAdapter = aAdapter;
	}
	
	/**
	 * Reads the label, not the spinner, so before the first selection callback it returns whatever
	 * text the layout gave the label.
	 */
	public String getSelectedCountry() {
		return selectedCountry.getText().toString();
	}
	
	public void setSelection(int position, boolean animate) {
		countrySpinner.setSelection(position, animate);
	}

	@Override
	public void onClick(View view) {
		countrySpinner.performClick();
	}
};
