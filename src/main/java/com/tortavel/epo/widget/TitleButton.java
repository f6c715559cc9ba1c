/*
 * Compound title button that inflates custom_titlebtn and fills its image and text children from
 * the CustomWidget styled attributes, or later through the setters. Each setter also makes its
 * child visible, so a part shows only once content has been given to it.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

public class TitleButton extends RelativeLayout{
	private Context mContext;
	private ImageView mImageView;
	private TextView mTextView;
	
	public TitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Index 0 is read as the drawable and index 1 as the text, so these follow the attribute
		// order of the CustomWidget styleable. Both values are read before recycle returns the
		// array.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomWidget);
		Drawable btn_img = array.getDrawable(0);
		CharSequence btn_text = array.getText(1);
		array.recycle();
		
		// Inflated with no parent, so the full-size layout params are set by hand before addView.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_titlebtn, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImageView = (ImageView) layout.findViewById(R.id.title_btn_image);
		mTextView = (TextView) layout.findViewById(R.id.title_btn_text);
		if(btn_text != null) setText(btn_text);
		if(btn_img != null) setImageDrawable(btn_img);
		
		addView(layout);
		// Makes the whole compound view take clicks, not only its children.
		this.setClickable(true);
	}
	
	public void setText(int resid){
		mTextView.setText(resid);
		mTextView.setVisibility(View.VISIBLE);
	}
	
	public void setText(CharSequence str){
		mTextView.setText(str);
		mTextView.setVisibility(View.VISIBLE);
	}
	
	public void setImageDrawable(int resid){
		mImageView.setImageResource(resid);
		mImageView.setVisibility(View.VISIBLE);
	}
	
	public void setImageDrawable(Drawable drawable){
		mImageView.setImageDrawable(drawable);
		mImageView.setVisibility(View.VISIBLE);
	}
}
