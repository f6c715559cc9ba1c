/*
 * Builds an AlertDialog whose whole content is one inflated layout with a scrollable message and
 * negative, neutral and positive buttons, instead of the platform's own title, icon, list and
 * button areas. The constructor inflates that layout and gives it to the parent as the dialog
 * view. setMessage and the button setters write straight into its views, while the title, icon,
 * list, cursor and custom-view setters return the builder unchanged. create() keeps the dialog it
 * builds, and each button's click handler reads that kept dialog when clicked to notify the
 * caller's listener and then dismiss it.
 */
package com.tortavel.epo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortavel.epo.R;

public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Views looked up once in initDailog from the inflated layout; the message and button setters
     * change them directly, so settings made after create() still show in the dialog already
     * built.
     */
    private Button positiveBtn;
    private Button negativeBtn;
    private Button neutralBtn;
    private TextView msgTv;

    /**
     * Dialog from the latest create() call; click handlers read it at click time, so each acts on
     * the most recently created dialog rather than on one that existed when the button was set.
     */
    private AlertDialog dlgInterface;

    /**
     * Runs once, from the constructor, before any setter can touch the cached views.
     */
    private void initDailog(Context context) {

        View custom_dailog = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        // Lets the inflated root fill the space the dialog gives it, since inflating with a null
        // parent drops the layout's own root parameters.
        custom_dailog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        negativeBtn = (Button) custom_dailog.findViewById(R.id.negativeButton);
        neutralBtn = (Button) custom_dailog.findViewById(R.id.neutralButton);
        positiveBtn = (Button) custom_dailog.findViewById(R.id.positiveButton);
        msgTv = (TextView) custom_dailog.findViewById(R.id.message);

        // Scrolling movement lets a message taller than the TextView be scrolled inside it.
        msgTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Calls the parent's setView directly because this class overrides setView to ignore its
        // argument; going through the override would leave the dialog without the custom layout.
        super.setView(custom_dailog);
    }

    public AlertDialogBuilder(Context context) {
        super(context);

        initDailog(context);
    }

    @Override
    public AlertDialog create() {

        // Kept for the button click handlers, which pass it to the caller's listener and dismiss
        // it.
        dlgInterface = super.create();

        return dlgInterface;
    }

    @Override
    public Context getContext() {

        return super.getContext();
    }

    /**
     * Returns the builder without changing it, so adapter lists never appear; the cursor, custom
     * title, icon, item, multi-choice, single-choice and item-selection setters below behave the
     * same way.
     */
    @Override
    public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {

        return this;
    }

    /**
     * Passed through to the parent so the built dialog still honours it, as are the inverse
     * background, cancel, dismiss and key listener setters.
     */
    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {

        return super.setCancelable(cancelable);
    }

    @Override
    public AlertDialog.Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {

        return this;
    }

    @Override
    public AlertDialog.Builder setCustomTitle(View customTitleView) {

        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {

        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {

        return this;
    }

    @Override
    public AlertDialog.Builder setIconAttribute(int attrId) {

        return this;
    }

    @Override
    public AlertDialog.Builder setInverseBackgroundForced(boolean useInverseBackground) {

        return super.setInverseBackgroundForced(useInverseBackground);
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {

        // Writes into the layout's message view, not the parent's message area, which this builder
        // never fills.
        msgTv.setText(message);

        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {

        // messageId is resolved as a string resource by TextView.setText(int).
        msgTv.setText(messageId);

        return this;
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                       DialogInterface.OnMultiChoiceClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                       DialogInterface.OnMultiChoiceClickListener listener) {
        return this;
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                       DialogInterface.OnMultiChoiceClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {

        // Shows the button and replaces any earlier click handler, so a second call wins for both
        // text and listener.
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null listener is allowed; the click then only dismisses the dialog.
                if (listener != null) {
                    // Passes the negative button constant, the value a platform dialog would pass,
                    // so one listener can serve several buttons.
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_NEGATIVE);
                }

                // Dismisses after the listener returns, so a listener cannot keep the dialog open.
                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {

        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setText(textId);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_NEGATIVE);
                }

                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {

        // Neutral button works like the negative one but reports BUTTON_NEUTRAL.
        neutralBtn.setVisibility(View.VISIBLE);
        neutralBtn.setText(text);
        neutralBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_NEUTRAL);
                }

                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {

        neutralBtn.setVisibility(View.VISIBLE);
        neutralBtn.setText(textId);
        neutralBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_NEUTRAL);
                }

                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {

        return super.setOnCancelListener(onCancelListener);
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

        return super.setOnDismissListener(onDismissListener);
    }

    @Override
    public AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {

        return super.setOnKeyListener(onKeyListener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {

        // Positive button works like the negative one but reports BUTTON_POSITIVE.
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_POSITIVE);
                }

                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {

        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setText(textId);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(dlgInterface, DialogInterface.BUTTON_POSITIVE);
                }

                dlgInterface.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                        DialogInterface.OnClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                        DialogInterface.OnClickListener listener) {
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem,
                                        DialogInterface.OnClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                        DialogInterface.OnClickListener listener) {

        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {

        // 无标题

        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {

        // 无标题

        return this;
    }

    /**
     * Callers' views are discarded so the layout installed in initDailog is never replaced.
     */
    @Override
    public AlertDialog.Builder setView(View view) {

        // 无需view

        return this;
    }

    /**
     * Builder.show() builds through create(), which here is the override, so the click handlers
     * get the dialog being shown.
     */
    @Override
    public AlertDialog show() {

        return super.show();
    }
}
