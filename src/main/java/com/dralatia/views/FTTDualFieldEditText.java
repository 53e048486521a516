/*
 * A labelled single-line text input whose three constructors all end in setupUi, which inflates
 * the layout and applies the label and an input mode read from XML attributes. The mode number
 * picks one setup: 0 makes the field tap-only with no keyboard focus, 1 to 7 each set an input
 * type, and any other value, including the default 10, keeps the layout's own input type. Text is
 * written through setSecondaryText and read through getTxtSecondaryText, both trimmed.
 */
package com.dralatia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatia.R;

/**
 * Layout for one label and one secondary text field. 
 */
public class FTTDualFieldEditText extends LinearLayout {

	Context context;
	AttributeSet attrs;

	TextView tv_label;
	EditText tv_text;
	String txtSecondaryText;
	String txtLabel;
	int textType;
	

	int defStyle;

	public FTTDualFieldEditText(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		this.defStyle = defStyle;

		setupUi();
	}

	public FTTDualFieldEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;

		setupUi();
	}

	public FTTDualFieldEditText(final Context context) {
		super(context);
		this.context = context;

		setupUi();
	}

	private void setupUi() {
		final String mInflaterService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mInflaterService);
		final View layout = inflater.inflate(R.layout.view_edittext_dual, this,
				true);
		tv_label = (TextView) layout.findViewById(R.id.tv_edittext_dual_label);
		tv_text = (EditText) layout
				.findViewById(R.id.tv_edittext_dual_text);
		
		final TypedArray styledAttributes = context.obtainStyledAttributes(
				attrs, com.dralatia.activities.R.styleable.FTTDualFieldEditText);

		txtLabel = styledAttributes.getString(com.dralatia.activities.R.styleable.FTTDualFieldEditText_labelText);
		
		// Only a non-null label replaces the text the layout already holds.
		if (txtLabel != null) {
			setLabelText(txtLabel);
		}
		
	
		textType = styledAttributes.getInt(
				com.dralatia.activities.R.styleable.FTTDualFieldEditText_inputType, 10); 
		styledAttributes.recycle();
		switch (textType) {
		case 0: // not editable by keyboard, only clickable
			tv_text.setEnabled(true);
			tv_text.setClickable(true);			
			tv_text.setFocusable(false);
			tv_text.setFocusableInTouchMode(false);
			break;
		case 1: // 0x20 = TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			tv_text.setInputType(32);
			break;
		case 2: // 3 = TYPE_CLASS_PHONE
			tv_text.setInputType(3);
			break;
		case 3: // 0x2070 = TYPE_TEXT_FLAG_CAP_WORDS | TYPE_TEXT_VARIATION_POSTAL_ADDRESS
			tv_text.setInputType(8304);
			break;
		case 4: // 0x2000 = TYPE_TEXT_FLAG_CAP_WORDS
			tv_text.setInputType(8192);
			break;
		case 5: // 0x2060 = TYPE_TEXT_FLAG_CAP_WORDS | TYPE_TEXT_VARIATION_PERSON_NAME
			tv_text.setInputType(8288);
			break;
		case 6: // 0x1000 = TYPE_TEXT_FLAG_CAP_CHARACTERS
			tv_text.setInputType(4096);
			break;
		case 7: // 0x80 = TYPE_TEXT_VARIATION_PASSWORD
			tv_text.setInputType(128);
			break;
		}		
		
		// A tap on the row moves focus into the field; in mode 0 the field is not focusable, so
		// the request has no effect there.
		this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	tv_text.requestFocus();
            }
	});
		
		
	
	}
	
	/**
	 * Besides removing focus, this disables the field and drops any click and key listeners set on
	 * it, so turning editing back on would need those set again.
	 */
	public void disableEdit() {
		tv_text.setEnabled(false);
		tv_text.setFocusable(false);
		tv_text.setFocusableInTouchMode(false);
		tv_text.setOnClickListener(null);
		tv_text.setOnKeyListener(null);
	}
	
	public void setLabelText(String aText) {
		txtLabel = aText;
		tv_label.setText(txtLabel);
	}
	
	public void setSecondaryText(String aText) {
		// aText must be non-null; it is trimmed before being stored and shown.
		txtSecondaryText = aText.trim();
		tv_text.setText(txtSecondaryText);
	}

	public String getTxtSecondaryText() {
		// Reads the live field rather than txtSecondaryText, so text typed by the user is
		// included.
		return tv_text.getText().toString().trim();
	}
}
