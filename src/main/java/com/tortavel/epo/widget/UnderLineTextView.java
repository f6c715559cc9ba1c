/*
 * TextView that turns on the underline flag of its own paint in the XML constructor, so all of its
 * text is drawn underlined.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description 画一条下划线的TextView
 */
public class UnderLineTextView extends TextView {
	public UnderLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getPaint().setUnderlineText(true);
	}
}
