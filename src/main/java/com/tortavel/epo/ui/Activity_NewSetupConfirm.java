/*
 * Displays a read-only confirmation of a completed order. The fragment fills order number, time,
 * name and phone number from the "data" bundle carried by the launching intent. The activity hides
 * its left title-bar button and adds no menu items.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

public class Activity_NewSetupConfirm extends BaseActivity {

    @Override
    public String getCurrentClassName() {
        return this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new Fragment_NewSetupInputInfo(), false);
        setTitle(R.string.order_result);
        // Makes the left title-bar button invisible on the result screen.
        setLeftBtnVisibility(View.INVISIBLE);
    }

    /**
     * The views are bound in onCreateView and filled in onViewCreated, so the text is set only
     * once the fields exist.
     */
    public static class Fragment_NewSetupInputInfo extends BaseFragment {

        private TextView mOrderNumber;
        private TextView mName;
        private TextView mPhoneNumber;
        private TextView mOrderTime;
        private TextView mConfirmMsg;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The view is inflated with a null parent, so match-parent layout params are set
            // explicitly.
            View view = inflater.inflate(R.layout.fragment_newsetupconfirm, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mOrderNumber = (TextView) view.findViewById(R.id.order_number);
            mOrderTime = (TextView) view.findViewById(R.id.orderTime);
            mName = (TextView) view.findViewById(R.id.name);
            mPhoneNumber = (TextView) view.findViewById(R.id.phonenumber);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Requires the intent to carry a bundle extra named "data". A missing key in it yields
            // null from getString, which TextView shows as empty text.
            mOrderNumber.setText(getIntent().getBundleExtra("data").getString("prevNum"));
            mOrderTime.setText(getIntent().getBundleExtra("data").getString("dateResult"));
            mName.setText(getIntent().getBundleExtra("data").getString("name"));
            mPhoneNumber.setText(getIntent().getBundleExtra("data").getString("mobile"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no options-menu entries appear.
        return true;
    }
}
