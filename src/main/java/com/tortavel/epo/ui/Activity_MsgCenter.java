/*
 * Shows the message center: the activity hosts one tagged fragment that loads messages page by
 * page from the server into an expandable list, and marks a message read when its group is opened.
 * Each GetMsgCenterDataTask result with code "00" is turned by Gson into a MsgCenterData list and
 * handed to the adapter. The first load, pull-to-refresh and load-more share mStartId and
 * mTotalMsg to track paging. The activity records the login state when it is built and, on resume,
 * reloads the fragment if that state has changed since.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.MsgCenterAdapter;
import com.tortavel.epo.adapter.MsgCenterAdapter.MsgCenterData;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetMsgCenterDataTask;
import com.tortavel.epo.task.UpdateIsReadTask;
import com.tortavel.epo.widget.CustomXExpandableListView;
import com.tortavel.epo.widget.XExpandableListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_MsgCenter extends BaseActivity {
	/**
	 * Page size sent as the second task argument on every fetch; it is a string because the task
	 * takes string parameters.
	 */
	public static final String MSGDATA_PAGE_SIZE = "10";
	
	/**
	 * Login state as of the last load; onResume compares it with the current state to decide
	 * whether to reload.
	 */
	private int loginState;

	public Activity_MsgCenter() {
		super();
		// Read at construction, before onCreate, so a login that happens while this screen is in
		// the back stack shows up as a difference in onResume.
		loginState = UserInfo.mLoginState;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tag must match the one onResume looks up, or that lookup returns null.
		setContentFragment(new Fragment_MsgCenter(), false, "Fragment_MsgCenter");
		setTitle(R.string.msg_center);
		setLeftBtnVisibility(View.INVISIBLE);
		setNavigationBarVisibility(View.VISIBLE);
		setNavigationsetSelected(findViewById(R.id.navigation_message_btn));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	/**
	 * Fetches the first page on view creation, replaces the list on pull-down, appends on pull-up,
	 * and keeps at most one group expanded.
	 */
	public static class Fragment_MsgCenter extends BaseFragment implements XExpandableListView.IXListViewListener {

		CustomXExpandableListView mExpandableListView;

		MsgCenterAdapter mMsgCenterAdapter;

		/**
		 * Id of the last message held by the adapter, sent as the start point of the next page;
		 * "0" asks for the first page.
		 */
		String mStartId = "0";
		/**
		 * Total message count reported by the server, held as a double because the response
		 * carries it as a Double.
		 */
		double mTotalMsg = 0;
		private Handler mHandler = new Handler();
		private TextView msgCenterLogin;
		private TextView msgCenterWelcome;
		LinearLayout unloginBottomLayout;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_msgcenter, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mExpandableListView = (CustomXExpandableListView) view.findViewById(R.id.content_list);
			msgCenterLogin = (TextView)view.findViewById(R.id.msgcenter_login);
			msgCenterWelcome = (TextView)view.findViewById(R.id.msgcenter_welcome);
			unloginBottomLayout = (LinearLayout)view.findViewById(R.id.msgcenter_unlogin__bottom_layout);
			
			return view;
		}
		
		/**
		 * 根据登录状态更新界面
		 */
		private void updateUI() {
			// A state of 0 shows the bottom login prompt; any other value hides it.
			if (UserInfo.mLoginState == 0) {
				unloginBottomLayout.setVisibility(View.VISIBLE);
			}else {
				unloginBottomLayout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			updateUI();
			//初始化点击登录按钮的效果
			msgCenterLogin.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Request code 0; the outcome comes back through the activity's
					// onActivityResult, and the reload itself happens in onResume.
					getBaseActivity().startActivityForResult(Activity_Login.class, 0, null, true);					
				}
			});
			
			// Starts with no data; updateData fills it once the first response arrives.
			mMsgCenterAdapter = new MsgCenterAdapter(mContext, null);
			mExpandableListView.setPullEnable(true);
			mExpandableListView.setXListViewListener(this);
			mExpandableListView.setAdapter(mMsgCenterAdapter);
			mExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					// Collapses every other expanded group, so opening group 2 while group 0 is
					// open closes group 0.
					for(int i = 0; i < mMsgCenterAdapter.getGroupCount(); i++){
						// 如果唯一只有一个组展开，若有其他组展开，则关闭
						if(groupPosition != i){
							if(mExpandableListView.isGroupExpanded(i)){
								mExpandableListView.collapseGroup(i);
							}
						}
					}
					MsgCenterData data = (MsgCenterData)mMsgCenterAdapter.getGroup(groupPosition);
					// Reports a read only for unread messages ("0") whose mobile is not "88888".
					if(!data.mobile.equals("88888") && data.isRead.equals("0")){
						// 已打开，但是没有读取消息相关信息，连接服务器更新已读取状态
						Log.d("msgcenter_debug", "data.id = " + data.id);
						updateIsRead(String.valueOf(data.id));
						// Marked read locally right away, so the row redraws at once and expanding
						// it again sends no second request.
						data.isRead = "1";
						mMsgCenterAdapter.notifyDataSetChanged();
					}
				}
			});
			mExpandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
				
				@Override
				public void onGroupCollapse(int groupPosition) {
				}
			});
			mExpandableListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				}
			});
			
			updateData();
		}
		
		@SuppressWarnings("unchecked")
		private void updateData() {
			//从头获取前10条数据
			mStartId = "0";
			// This constructor passes a progress message, so the first load shows it while the
			// task runs.
			new GetMsgCenterDataTask(mContext, "正在读取消息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
				
				@Override
				public void onLoadFinished(Context arg0, ResponseData result) {
					// A null result or null payload shows a generic error, and a code other than
					// "00" shows the server's message.
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals("00")) {
							// The cast requires the server's "total" to arrive as a Double; any
							// other type throws here.
							mTotalMsg = (Double)result.objectData.getData().get("total");
							// Serialises the untyped "msgList" entry back to JSON and parses it
							// with a TypeToken to get a typed list of MsgCenterData.
							String listStr = new Gson().toJson(result.objectData.getData().get("msgList"));
							Type type = new TypeToken<ArrayList<MsgCenterAdapter.MsgCenterData>>(){}.getType();
							List<MsgCenterData> listMsgCenterData = new Gson().fromJson(listStr, type);
							mMsgCenterAdapter.setMsgData((ArrayList<MsgCenterData>) listMsgCenterData);
							
							// At five or more messages the bottom layout is pinned to the parent's
							// bottom edge instead of following the list.
							if (listMsgCenterData != null && listMsgCenterData.size() >= 5) {
								
								RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
								re.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								unloginBottomLayout.setLayoutParams(re);
							}
							mExpandableListView.setRefreshTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));

							// The next page starts after the last group: if 10 messages load and
							// the last has id 57, mStartId becomes "57".
							int count = mMsgCenterAdapter.getGroupCount();
							if (count > 0) {
								MsgCenterData data = (MsgCenterData)mMsgCenterAdapter.getGroup(count - 1);
								mStartId = Long.toString(data.id);
							}
						}
						else {
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onLoadCanceled(Context arg0) {
					// Cancelling the first load leaves the screen, since nothing would be shown.
					goBack();
				}
			}).execute(mStartId, MSGDATA_PAGE_SIZE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onRefresh() {
			
			// No progress text is passed here, unlike updateData; the list header shows the
			// refresh instead.
			new GetMsgCenterDataTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
				
				@Override
				public void onLoadFinished(Context arg0, ResponseData result) {
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals("00")) {
							// Reset before recomputing so an empty reply leaves paging back at the
							// start.
							mStartId = "0";
							mTotalMsg = (Double)result.objectData.getData().get("total");
							String listStr = new Gson().toJson(result.objectData.getData().get("msgList"));
							Type type = new TypeToken<ArrayList<MsgCenterAdapter.MsgCenterData>>(){}.getType();
							List<MsgCenterData> listMsgCenterData = new Gson().fromJson(listStr, type);
							mMsgCenterAdapter.setMsgData((ArrayList<MsgCenterData>) listMsgCenterData);
							
							int count = mMsgCenterAdapter.getGroupCount();
							if (count > 0) {
								MsgCenterData data = (MsgCenterData)mMsgCenterAdapter.getGroup(count - 1);
								mStartId = Long.toString(data.id);
							}
							mExpandableListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						}
						else {
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
					// Runs on every outcome, so the pull-down header never stays stuck in its
					// refreshing state.
					mExpandableListView.stopRefresh();
				}
				
				@Override
				public void onLoadCanceled(Context arg0) {
				}
			}).execute("0", MSGDATA_PAGE_SIZE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onLoadMore() {
			
			// Fetches only while fewer groups are loaded than the server total: with 10 of 23
			// loaded a page is requested, but with 23 of 23 the no-more-data toast shows.
			if (mMsgCenterAdapter.getGroupCount() < mTotalMsg) {
				new GetMsgCenterDataTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
					
					@Override
					public void onLoadFinished(Context arg0, ResponseData result) {
						if (result != null && result.objectData != null) {
							if (result.objectData.getCode().equals("00")) {
								mTotalMsg = (Double)result.objectData.getData().get("total");
								String listStr = new Gson().toJson(result.objectData.getData().get("msgList"));
								Type type = new TypeToken<ArrayList<MsgCenterAdapter.MsgCenterData>>(){}.getType();
								List<MsgCenterData> listMsgCenterData = new Gson().fromJson(listStr, type);
								// Appends rather than replaces, so earlier pages stay in the list.
								mMsgCenterAdapter.appendMsgData((ArrayList<MsgCenterData>) listMsgCenterData);
								
								if (listMsgCenterData != null && listMsgCenterData.size() >= 5) {
									
									RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
									re.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									unloginBottomLayout.setLayoutParams(re);
								}

								int count = mMsgCenterAdapter.getGroupCount();
								if (count > 0) {
									MsgCenterData data = (MsgCenterData)mMsgCenterAdapter.getGroup(count - 1);
									// Advances the page start to the new last id, ready for the
									// next pull-up.
									mStartId = Long.toString(data.id);
								}
							}
							else {
								Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
						}
						// Ends the pull-up footer animation whether the page loaded or failed.
						mExpandableListView.stopLoadMore();
					}
					
					@Override
					public void onLoadCanceled(Context arg0) {
					}
				}).execute(mStartId, MSGDATA_PAGE_SIZE);
			}
			else {
				// No request is made in this case, so the footer has to be stopped here.
				Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
			    mExpandableListView.stopLoadMore();
			}
		}
		
		/**
		 * Sends the read flag for one message id; only a missing response is reported, and the
		 * list does not wait on the result.
		 */
		final void updateIsRead(String id) {
			new UpdateIsReadTask(mContext,
					new BaseAsyncTask.AsyncTaskManagerListener() {
				
						@Override
						public void onLoadFinished(Context arg0,
								ResponseData result) {
							if (result == null || result.objectData == null) {
								Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadCanceled(Context arg0) {
							// Cancelling the read update leaves the screen, like cancelling the
							// first load.
							goBack();
						}
			}).execute(id);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A change in login state, such as a login started from this screen, refreshes the
		// fragment's bottom prompt and reloads the first page.
		if (loginState != UserInfo.mLoginState) {
			Fragment_MsgCenter fragment = (Fragment_MsgCenter) getSupportFragmentManager().findFragmentByTag("Fragment_MsgCenter");
			fragment.updateUI();
			fragment.updateData();
			loginState = UserInfo.mLoginState;
		}

	}

	/**
	 * 从登录界面回传登录结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 39254 && data != null) {
			data.getBooleanExtra("isLoginSuccess", false);
		}
	}
}
