/*
 * Forces a single-line text into marquee scrolling that never stops.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字：始终当作有焦点，放不下的文字不停滚动。
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 repeats forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The platform only runs a marquee on a focused TextView, so reporting focus makes it
        // scroll without real focus.
        return true;
    }
}
