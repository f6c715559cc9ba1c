/*
 * Shows the description for one payment method by inflating a layout chosen from the method's item
 * type. The type comes from the CustomListData that the payment-type list puts into the intent
 * under "serializable". The layout is static, and nothing is bound to it after inflation.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;

/**
 * 
 * Activity_QueryPayTypeDetail.java 类说明：查询页面—缴费方式详情页面fragment
 * 
 */
public class Activity_QueryPayTypeDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryPayTypeDetail(), false);
		// The title is the same for every payment method; only the body layout changes.
		setTitle(R.string.query3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	// 查询页面—缴费方式详情fragment
	public static class Fragment_QueryPayTypeDetail extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Needs the "data" bundle and its "serializable" item; if either is missing, this line
			// or the next throws a NullPointerException.
			CustomListAdapter.CustomListData data = (CustomListAdapter.CustomListData) getIntent().getBundleExtra("data").getSerializable("serializable");
			View rootView = inflater.inflate(getLayoutId(data.mItemType), null);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return rootView;
		}

		/**
		 * Maps item types 1 to 9 onto their layouts. Any other value, such as 0 or 12, keeps the
		 * initial onlinebusiness layout, the same one used for type 1.
		 */
		private int getLayoutId(int id) {

			int layoutId = R.layout.fragment_onlinebusiness;

			switch (id) {
			case 1:
				layoutId = R.layout.fragment_onlinebusiness;
				break;
			case 2:
				layoutId = R.layout.fragment_unionpayeasy;
				break;
			case 3:
				layoutId = R.layout.fragment_alipay;
				break;
			case 4:
				layoutId = R.layout.fragment_counterproxy;
				break;
			case 5:
				layoutId = R.layout.fragment_cash;
				break;
			case 6:
				layoutId = R.layout.fragment_selfservice;
				break;
			case 7:
				layoutId = R.layout.fragment_ninephone;
				break;
			case 8:
				layoutId = R.layout.fragment_regulardeductmoney;
				break;
			case 9:
				layoutId = R.layout.fragment_phone;
				break;
			}

			return layoutId;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			getIntent().getBundleExtra("data").getInt("index", 0);

		}

		private class PayTypeDetailData {

			public int id;
			public String name;
			public String detailInfo;
		}
	}

}
