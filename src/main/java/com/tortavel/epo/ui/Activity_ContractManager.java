/*
 * Shows the details of one contract account, with the bottom navigation bar visible and its
 * account button selected. The fragment reads a serialized ContractListData from the launching
 * intent. It formats the account number, customer name and supply address as grey HTML lines and
 * displays them in one TextView.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter;

/**
 * 电力服务-合同账户管理
 */
public class Activity_ContractManager extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ContractManager(), false);
		setTitle(R.string.contract_manager);
		setNavigationBarVisibility(View.VISIBLE);
		// Highlights the account button so the navigation bar shows which section is open.
		setNavigationsetSelected(findViewById(R.id.navigation_account_btn));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}
	
	public static class Fragment_ContractManager extends BaseFragment {

    private TextView mInfo;
    private ContractListAdapter.ContractListData mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_contractmanager, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mInfo = (TextView) view.findViewById(R.id.info);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must put a Bundle under the "data" extra that holds the contract under the
        // key "serializable"; neither lookup is checked for null.
        Bundle mBundle = this.getIntent().getBundleExtra("data");
        mData = (ContractListAdapter.ContractListData)mBundle.getSerializable("serializable");
        // The font tag greys the whole block, and each br tag starts a new line when Html.fromHtml
        // renders it.
        String mMessage = "<font color=#666666>合同帐户：" + mData.account;
        mMessage += "<br />客户名称：" + mData.name;
        mMessage += "<br />用电地址：" + mData.elecAddr + "</font>";
        mInfo.setText(Html.fromHtml(mMessage));
    }
	}
}
