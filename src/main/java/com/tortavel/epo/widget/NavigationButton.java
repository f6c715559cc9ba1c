/*
 * A clickable compound button built from an inflated layout that holds an image, a label and a
 * count badge. The constructor reads the image and label from the CustomWidget attributes and
 * applies them through the same setters that callers use. Each setter also makes its view visible,
 * so a view that is never set keeps the visibility the layout gives it.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

public class NavigationButton extends LinearLayout {

    private Context mContext;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mCountView;

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Indexes 0 and 1 are positions in the CustomWidget styleable array, read as the drawable
        // and the text. The array is recycled as soon as both have been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomWidget);
        Drawable btn_img = typedArray.getDrawable(0);
        CharSequence btn_text = typedArray.getText(1);
        typedArray.recycle();
        // Inflated without a parent, so its layout params are set by hand before it is added as
        // this layout's child.
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_navigationbtn, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mImageView = (ImageView) view.findViewById(R.id.navigation_btn_image);
        mTextView = (TextView) view.findViewById(R.id.navigation_btn_text);
        mCountView = (TextView) view.findViewById(R.id.navigation_count);

        if (btn_text != null) {
            setText(btn_text);
        }
        if (btn_img != null) {
            setImageDrawable(btn_img);
        }

        addView(view);
        // Makes the button react to touches as one clickable view.
        setClickable(true);
    }

    public void setCountText(String count) {
        // Two or more characters switch to the wider background r_2: "9" uses r and "12" uses r_2.
        // count must not be null.
        if (count.length() >= 2) {
            mCountView.setBackgroundResource(R.drawable.r_2);
        } else {
            mCountView.setBackgroundResource(R.drawable.r);
        }
        mCountView.setText(count);
        // Draws the badge above its sibling views and then shows it.
        mCountView.bringToFront();
        mCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a View visibility value such as View.VISIBLE or View.GONE.
     */
    public void setCountTextVisible(int id) {
        mCountView.setVisibility(id);
    }

    public void setText(int resid) {
        mTextView.setText(resid);
        mTextView.setVisibility(View.VISIBLE);
    }

    public void setText(CharSequence str) {
        mTextView.setText(str);
        mTextView.setVisibility(View.VISIBLE);
    }

    public void setImageDrawable(int resid) {
        mImageView.setImageResource(resid);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(View.VISIBLE);
    }
}
