/*
 * Lists the contract accounts the user can pick from when closing an account. The fragment gives
 * the list an adapter with no data, then runs GetContractTask, which shows a progress message. A
 * reply with the QUERY_CONTRACTS_00 code fills the adapter from its "respData" entry. Any other
 * code shows the server's message as a toast. Cancelling the load leaves the screen.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CloseAccountListAdapter;
import com.tortavel.epo.adapter.ContractListAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetContractTask;
import com.tortavel.epo.widget.CustomListView;

import java.util.ArrayList;

/**
 * 业务办理-退户申请
 */
public class Activity_CloseAccountList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_CloseAccountList(), false);
		setTitle(R.string.transact4);
	}
	
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public static class Fragment_CloseAccountList extends BaseFragment {

	    private CustomListView mListView;
	    CloseAccountListAdapter mContractListAdapter;

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        View view = inflater.inflate(R.layout.fragment_closeaccountlist, null);
	        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        mListView = (CustomListView) view.findViewById(R.id.content_list);
	        return view;
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        // The adapter starts with null data; rows appear only after the task below succeeds.
	        mContractListAdapter = new CloseAccountListAdapter(mContext, null);
	        mListView.setAdapter(mContractListAdapter);

	        new GetContractTask(mContext, "正在读取合同帐户信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

	            @Override
	            public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
	                // A null result or null payload is ignored, so the list simply stays empty
	                // with no message.
	                if(result != null && result.objectData != null){
	                    if (result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {
	                        // The value taken from getData() has no element type, so it is written
	                        // back to JSON and parsed again with a TypeToken to get typed
	                        // ContractListData objects.
	                        String jsonData = new Gson().toJson(result.objectData.getData().get("respData"));
	                        ArrayList<ContractListAdapter.ContractListData> data = new Gson().fromJson(jsonData, new TypeToken<ArrayList<ContractListAdapter.ContractListData>>(){}.getType());
	                        // Replaces the adapter's rows with the parsed list.
	                        mContractListAdapter.setListData(data);
	                    } else {
	                        // On a failure code the list keeps its empty state and the server's
	                        // msg is shown.
	                        Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
	                    }
	                }
	            }

	            @Override
	            public void onLoadCanceled(Context context) {
	                // Cancelling the load dismisses this screen instead of leaving an empty list.
	                goBack();
	            }
	        }).execute();
	    }
	}
}
