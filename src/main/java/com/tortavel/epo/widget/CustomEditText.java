/*
 * Wraps an EditText from an inflated layout in a LinearLayout with an editbox background, setting
 * hint, input type and line count from CustomWidget attributes in XML. A clear icon empties the
 * field, and its visibility follows focus, text length and enabled state through a focus listener
 * and a text watcher. Public methods forward text, hint, colour, size, focus and watcher calls to
 * the inner EditText.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

public class CustomEditText extends LinearLayout {

    private Context mContext;
    private EditText mEditText;
    private TextView mTextView;
    private ImageView mImageView;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setBackgroundResource(R.drawable.editbox_drawable);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomWidget);

        // indices into R.styleable.CustomWidget
        CharSequence hint_text = array.getText(3);
        CharSequence lable_text = array.getText(2);
        boolean ispassword = array.getBoolean(4, false);
        boolean isphonenumber = array.getBoolean(5, false);
        boolean isemail = array.getBoolean(6, false);
        boolean isNumber = array.getBoolean(7, false);
        // 0, the default, leaves the EditText's own line settings alone.
        int maxline = array.getInt(8, 0);

        // Every value is read into locals first, since the TypedArray cannot be used after
        // recycle.
        array.recycle();

        View view_edit_rl = LayoutInflater.from(mContext).inflate(R.layout.custom_edittext, null);
        view_edit_rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mEditText = (EditText) view_edit_rl.findViewById(R.id.editbox_edit);
        mTextView = (TextView) view_edit_rl.findViewById(R.id.editbox_lable);
        mImageView = (ImageView) view_edit_rl.findViewById(R.id.clean_btn);
        mImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mEditText.setText("");
            }
        });

        mEditText.setBackgroundResource(R.drawable.transparent_background);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On gaining focus the icon shows only for an enabled field with text; losing
                // focus always hides it.
                if (hasFocus && v.isEnabled()) {

                    if (mEditText.getText().length() > 0)
                        mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit shows the icon while text remains and the field is enabled, even
                // without focus; emptying the field hides it.
                if (s != null && s.length() != 0 && mEditText.isEnabled()) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A nonzero count turns on multi-line and ORs its flag into the current type, e.g. maxline
        // 3 allows up to three lines.
        if (maxline != 0) {
            mEditText.setSingleLine(false);
            mEditText.setMaxLines(maxline);
            mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        // Order matters: password ORs in text class and password variation, phone replaces the
        // whole type, email ORs its variation into whatever is there, and number replaces
        // everything again, so number wins when several are set.
        if (ispassword) {
            mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (isphonenumber) {
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        if (isemail) {
            mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if (isNumber) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (hint_text != null) {
            mEditText.setHint(hint_text);
        }

        // The label becomes the hint only when no hint attribute is given.
        if (lable_text != null && hint_text == null) {
            mEditText.setHint(lable_text);
        }

        addView(view_edit_rl);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * Size is in scaled pixels, so it follows the user's font scale.
     */
    public void setTextSize(float value) {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
     * malformed hex value.
     */
    public void setTextColor(String color) {
        mEditText.setTextColor(Color.parseColor(color));
    }

    public void setText(String str) {

        mEditText.setText(str);
    }

    public void clearText() {

        mEditText.setText("");
    }

    /**
     * false blocks typing by setting the raw input type to none; true changes nothing, so it does
     * not undo an earlier false.
     */
    public void setEditTable(boolean flag) {
        if (!flag) {
            mEditText.setRawInputType(InputType.TYPE_NULL);
        }
    }

    public void setHint(String text) {
        mEditText.setHint(text);
    }

    public boolean reqFocus() {
        return mEditText.requestFocus();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void clearFocus() {

        mEditText.clearFocus();
    }

    /**
     * Either value hides the clear icon; it comes back on the next edit or focus gain if the field
     * is enabled and has text.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        mImageView.setVisibility(View.GONE);
    }

}
