/*
 * Shows basic information for each bound contract account, and lets other classes open the
 * mailing-address editor through a shared Handler. onCreate records a Baidu StatService event,
 * installs the fragment and publishes mHandler in the static baseInfoHandler. onDestroy clears
 * that reference and drops any queued messages. The fragment loads data with GetContractTask,
 * parses "respData" into SetBaseInfoData items and sets a new adapter on success.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetBaseInfoAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetContractTask;
import com.tortavel.epo.widget.CustomListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_SetBaseInfo extends BaseActivity {
	
	/**
	 * Static so other classes can post to it; it holds the handler of the most recently created
	 * instance until that instance is destroyed.
	 */
	public static Handler baseInfoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records one occurrence of the modify-info event, using the same string as both the event
		// id and its label.
		StatService.onEvent(this, getResources().getString(R.string.mobstat_handle_modify_info), 
				getResources().getString(R.string.mobstat_handle_modify_info), 1);
		setContentFragment(new Fragment_SetBaseInfo(), false);
		setTitle(R.string.transact6);
		baseInfoHandler = mHandler;
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance's handler published. For example, if A is
		// created, then B (the static now points to B), and then A is destroyed, the static stays
		// B.
		if (baseInfoHandler == mHandler) {
			baseInfoHandler = null;
		}
		// Dropping queued messages stops a pending what-0 message from starting the address screen
		// after this activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * messages posted from other classes run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://修改邮寄地址
				// Message what 0 opens the mailing-address editor. Every other value is ignored.
				getBaseActivity().startActivity(Activity_SetBaseInfoPostAddress.class);
				break;

			default:
				break;
			}
		}
	};

	public static class Fragment_SetBaseInfo extends BaseFragment {

		CustomListView mListView;
		SetBaseInfoAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_setbaseinfo, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			mListView = (CustomListView) view.findViewById(R.id.content_list);
			// The empty-list message is set before any data arrives: it tells the user no contract
			// account is bound.
			mListView.setEmptyInfo("您尚未绑定合同帐户。");

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			new GetContractTask(mContext, "正在读取基本信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals(ResponseVo.QUERY_TOTAL_BILL_00.getCode())) {
							// The generic "respData" value is serialized again and parsed with a
							// TypeToken, so the list holds typed SetBaseInfoData items.
							String json = new Gson().toJson(result.objectData.getData().get("respData"));
							Type type = new TypeToken<ArrayList<SetBaseInfoAdapter.SetBaseInfoData>>() {}.getType();
							ArrayList<SetBaseInfoAdapter.SetBaseInfoData> list = new Gson().fromJson(json, type);
							// Each successful load builds a new adapter around the parsed list
							// instead of updating an existing one.
							mAdapter = new SetBaseInfoAdapter(mContext, list);
							mListView.setAdapter(mAdapter);
						} else {
							// A non-success code shows the server message. A null result shows
							// nothing.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the load leaves the screen through goBack().
					goBack();
				}
			}).execute();
		}

	}

}
