/*
 * CheckBox that swaps in the app's own check drawable as soon as it is inflated from XML.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.tortavel.epo.R;

public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		setButtonDrawable(R.drawable.checkbox_drawable);
	}
}
