/*
 * TableLayout subclass that adds nothing beyond the constructor used for XML inflation.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class CustomTableLayout extends TableLayout {

	public CustomTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
