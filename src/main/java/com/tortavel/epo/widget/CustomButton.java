/*
 * Button that applies the app's text colour list, background drawable and equal padding when
 * inflated, so layouts using it need no styling of their own.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortavel.epo.R;
import com.tortavel.epo.until.DensityUtil;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        XmlResourceParser xpp = null;
        try {
            // If the colour list cannot be read or parsed, the stack trace is printed and the
            // default text colour stays; the parser is closed either way.
            xpp = getResources().getXml(R.color.custom_textcolor);
            setTextColor(ColorStateList.createFromXml(getResources(), xpp));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xpp != null) {
                xpp.close();
            }
        }

        setBackgroundResource(R.drawable.btn_custom_drawable);

        int _5dp = DensityUtil.dp2px(5f);
        setPadding(_5dp, _5dp, _5dp, _5dp);

    }
}
