/*
 * Shows the details of one bill that the launching screen passes in. The activity hosts one
 * fragment: onCreateView inflates the layout and caches its text views, and onViewCreated reads a
 * serialized BillListAdapter.BillListData from the intent and fills those views. When
 * UserInfo.mLoginState is 0, the account-name and address rows and their dividers are hidden, and
 * the content block gets a different background. The previous-reading row is shown only when the
 * bill carries a previous reading.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.model.UserInfo;

public class Activity_SearchBillDetail extends BaseActivity {

    @Override
    public String getCurrentClassName() {
        return getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(new Fragment_PaymentBill(), false);
        setTitle(R.string.menu1);
    }

    public static class Fragment_PaymentBill extends BaseFragment {
        private static final String TAG = "Fragment_PaymentBill";

        /**
         * These views are looked up in onCreateView and filled in onViewCreated, so they are valid
         * only after onCreateView has run for the current view.
         */
        private TextView number, userName, elecAddress;
        private TextView currentNumber, lastNumber, ownMoney;
        private LinearLayout lastLayout;
        private ImageView lastSplitImg;
        private LinearLayout contentTextLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied, so parameters that fill the container are set by hand on the next line.
            View view = inflater.inflate(R.layout.fragment_search_bill, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            number = (TextView) view.findViewById(R.id.paymentbill_accountnumber);
            userName = (TextView) view.findViewById(R.id.paymentbill_accountusername);
            elecAddress = (TextView) view.findViewById(R.id.paymentbill_elecaddress);
            currentNumber = (TextView) view.findViewById(R.id.paymentbill_currentnumber);
            ownMoney = (TextView) view.findViewById(R.id.paymentbill_ownmoney);
            lastLayout = (LinearLayout) view.findViewById(R.id.paymentbill_last_layout);
            lastSplitImg = (ImageView) view.findViewById(R.id.paymentbill_last_img);
            lastNumber = (TextView) view.findViewById(R.id.paymentbill_lastnumber);
            contentTextLayout = (LinearLayout) view.findViewById(R.id.paymentbill_content_text_layout);

            //如果未登录隐藏户名行和用电地址行
            if (UserInfo.mLoginState == 0) {
                // Each hidden row is hidden together with its divider icon, so no stray separator
                // is left between the remaining rows.
                view.findViewById(R.id.accountname_layout).setVisibility(View.GONE);
                view.findViewById(R.id.div_icon1).setVisibility(View.GONE);
                view.findViewById(R.id.elecaddress_layout).setVisibility(View.GONE);
                view.findViewById(R.id.div_icon2).setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The sender must put a Bundle under the extra "data" that holds the bill as a
            // Serializable under "serializable"; the cast requires it to be a BillListData.
            BillListAdapter.BillListData bld = (BillListAdapter.BillListData) getIntent().getBundleExtra("data").getSerializable("serializable");
            if (UserInfo.mLoginState == 0) {//未登录
                // This background swap goes with the rows hidden in onCreateView, so the block
                // matches its shorter logged-out content.
                contentTextLayout.setBackgroundResource(R.drawable.paybill_unlogin_text_bg);
            }

            // A null lastElecCount means there is no previous reading, so both its row and its
            // split image are removed. Any non-null value, even an empty one, keeps the row and
            // shows that text.
            if (bld.lastElecCount == null) {
                lastLayout.setVisibility(View.GONE);
                lastSplitImg.setVisibility(View.GONE);
            } else {
                lastNumber.setText(bld.lastElecCount);
            }
            number.setText(bld.account);
            userName.setText(bld.name);
            currentNumber.setText(bld.useElecCount);
            elecAddress.setText(bld.elecAddr);
            // Only the amount owed is trimmed, so spaces around it in the data do not shift the
            // displayed figure.
            ownMoney.setText(bld.delayAmount.trim());
        }
    }
}
