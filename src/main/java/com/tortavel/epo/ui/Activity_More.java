/*
 * Builds the "more" tab screen: the activity hosts a fragment with two lists filled from MoreList,
 * and each tap is routed by comparing the item's display text with string resources. The first
 * list handles logout, the hotline call, the update check, a placeholder item, and plain
 * navigation. Logout runs LogoutTask and, on code "00", clears the session fields held by
 * EpoApplication. The second list clears cached pictures through DeleteTask or opens the item's
 * target screen. DeleteTask shares the fragment's mProgressDialog, building it in its constructor
 * and showing and dismissing it in its callbacks.
 */
package com.tortavel.epo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.component.MoreList;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.LogoutTask;
import com.tortavel.epo.until.MakeCallUtil;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.until.Const;

import java.io.File;

public class Activity_More extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_More(), false); // 初始化
		setTitle(R.string.more);
		// The left button is hidden but keeps its space (INVISIBLE, not GONE), and this tab's
		// navigation button is marked selected.
		setLeftBtnVisibility(View.INVISIBLE);
		setNavigationBarVisibility(View.VISIBLE);
		setNavigationsetSelected(findViewById(R.id.navigation_more_btn));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so no menu entries appear.
		return true;
	}

	public static class Fragment_More extends BaseFragment {
		private ListView mListView;
		private ListView mListViewTwo ;
		 /**
		  * Replaced by each new DeleteTask's constructor and shown or dismissed only by that
		  * task's callbacks.
		  */
		 private ProgressDialog mProgressDialog;
		QueryInfoAdapter moreInfoAdapter;
		QueryInfoAdapter moreInfoAdapterTwo;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated with a null parent, so any root layout params from the XML are dropped; the
			// next line sets fill-parent params by hand.
			View view = inflater.inflate(R.layout.fragment_more, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mListView = (ListView) view.findViewById(R.id.content_list);
			mListViewTwo = (ListView) view.findViewById(R.id.content_list_two);
			return view;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
        	// Adapters are attached here rather than in onCreateView, once both list views have
        	// been looked up.
        	moreInfoAdapter = new QueryInfoAdapter(mContext, MoreList.getListData(mContext));
        	mListView.setAdapter(moreInfoAdapter);
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			 // This statistics event is logged on every tap in the first list, before the
        			 // branch for the item is chosen.
        			 StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_quit_btn_click), getResources().getString(R.string.mobstat_quit_btn_click), 1);
        			CustomListAdapter.CustomListData data = (CustomListAdapter.CustomListData) moreInfoAdapter.getItem(position);
        			// Items are identified by their display text, so changing a string resource
        			// changes which branch an item takes.
        			if(data.mItemText.equals(getText(R.string.more9))){
        				// A login state of 0 means no one is logged in, so only a toast is shown
        				// and no logout request is sent.
        				if (UserInfo.mLoginState == 0) {
        					Toast.makeText(mContext, "您目前尚未登录", Toast.LENGTH_SHORT)
        							.show();
        				} else {
        					new AlertDialogBuilder(mContext)
        					.setMessage("您确认退出登录吗？")
        					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							// The logout request runs asynchronously, and all session
        							// clearing waits for onLoadFinished.
        							new LogoutTask(mContext, "正在退出，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
        					    		@Override
        					    		public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
        					    			if (result != null && result.objectData != null) {
        					    				// Only code "00" clears the session id, password,
        					    				// user name and account code, sets login state 0,
        					    				// resets the unread count and returns home. Any
        					    				// other code shows the server's message. A null
        					    				// result or null objectData shows a generic error.
        					    				if (result.objectData.getCode().equals("00")) {
        					    					((EpoApplication) getApplication()).setSessionId("");
        					    					((EpoApplication) getApplication()).setPassword("");
        					    					((EpoApplication) getApplication()).setUserName("");
        					    					((EpoApplication) getApplication()).setAccountCode("");
        					    					((EpoApplication) getApplication()).setLoginState(0);
        					    					EpoApplication.unReadCount = 0;
        					    					goHome();
        					    				} else {
        					    					Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
        					    				} 
        					    			} else {
        					    				Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
        					    			}
        					    		}
        					    		// Cancelling does nothing, so the session stays intact and
        					    		// the user remains on this screen.
        					    		@Override
        					    		public void onLoadCanceled(Context context) {}
        					     }).execute();
        						}
        					})
        					.setNegativeButton(android.R.string.cancel, null)
        					.show();
	        			}
        			} else if (data.mItemText.equals(getText(R.string.more10))) {
        				 StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_call_tel), getResources().getString(R.string.mobstat_call_tel), 1);
        				// The call is placed only after the user confirms this dialog.
        				new AlertDialogBuilder(getBaseContext()).setMessage(getBaseContext().getResources().getText(R.string.call95598)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                  		@Override
	                  		public void onClick(DialogInterface dialog, int which) {
	                  			MakeCallUtil.makeHotLineCall(getBaseContext());
	                  		}
	                    }).setNegativeButton(android.R.string.cancel, null).show();
        			} else if(data.mItemText.equals(getText(R.string.more5))){
  				   	 StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_new_version), getResources().getString(R.string.mobstat_new_version), 1);
                    // The toast appears at once because checkforupdate gives no feedback of its
                    // own here.
                    Toast.makeText(getBaseActivity(),"正在检查更新，请稍候...",Toast.LENGTH_SHORT).show();
                    Activity_Loading.checkforupdate(getBaseActivity(),"2");
                  } else if(data.mItemText.equals(getText(R.string.more7))){
                	  Toast.makeText(getBaseActivity(), "栏目正在建设中，敬请期待", Toast.LENGTH_SHORT).show();
                  }else{
                	  // Every item not matched above opens the activity class stored in its
                	  // mItemAction.
                	  Class<?> target = data.mItemAction;
                	  getBaseActivity().startActivity(target);
        			}
        		}
        	});
        	
         	//缓存清除
         	moreInfoAdapterTwo = new QueryInfoAdapter(mContext, MoreList.getListDataTwo(mContext));
        	mListViewTwo.setAdapter(moreInfoAdapterTwo);
        	mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			CustomListAdapter.CustomListData data = (CustomListAdapter.CustomListData) moreInfoAdapterTwo.getItem(position);
        			// The cache-clearing item is matched by text; every other item in this list
        			// navigates.
        			if(data.mItemText.equals(getText(R.string.more8))){
        				 StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_clear), getResources().getString(R.string.mobstat_clear), 1);
        				// Clearing is refused when hasSdcard reports no card, and no task is
        				// started.
        				if(!Activity_ElecTransferInputNewAccountTwo.hasSdcard()){
        					 Toast.makeText(mContext, "sdcard不存在,无法清除缓存", Toast.LENGTH_SHORT).show();
        				}else{
        					// Construction builds the dialog, onPreExecute shows it on the UI
        					// thread, then the deletion runs in the background. The "" argument is
        					// never read.
        					new DeleteTask().execute("");
        				}
        				
        			}else{
          			  	Class<?> target = data.mItemAction;
          			  	boolean isOuter = false;
          			  	// Only items of type TYPE_NEED_LOGIN are opened with isOuter set to true; every
          			  	// other type passes false.
          			  	if (data.mItemType == Const.TYPE_NEED_LOGIN) {
          			  		isOuter = true;
          			  	}
          			  	getBaseActivity().startActivity(target, false, isOuter, 0, 0, null);
        			}
        		}
        	});
			
		}
		
	    /**
	     * An inner, non-static class, so it can use the fragment's mContext and mProgressDialog.
	     */
	    class DeleteTask extends AsyncTask<String,String,String>{
		    
			public DeleteTask() {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage("正在清除...");
				mProgressDialog.setIndeterminate(false);
				// The back key can close the dialog, but the empty cancel listener lets the
				// deletion keep running, and onPostExecute still shows the completion toast.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						
					}
				});
			}
			@Override
			protected void onCancelled() {
				// Runs only if cancel() is called on the task; the dialog is dismissed only while
				// it is still on screen.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			protected void onPreExecute() {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
			@Override
			protected String doInBackground(String... params) {
				// Deletes the PIC_PATH folder under the app's internal files directory; the null
				// result is passed unchanged to onPostExecute.
				Activity_ElecTransferInputNewAccountTwo.deletePicFile(new File(mContext.getFilesDir(), Activity_ElecTransferInputNewAccountTwo.PIC_PATH));
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Checks isShowing because the user may already have closed the dialog with the
				// back key.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, "清除缓存完毕", Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so a subclass reports its own name.
		return this.getClass().getName();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
