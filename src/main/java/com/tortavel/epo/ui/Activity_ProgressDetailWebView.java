/*
 * Shows one progress record's detail as an HTML page. The activity hosts a fragment that sets up a
 * WebView, then reads the record passed in the launching intent and sends six of its fields to
 * GetProgressDetailTask. The task's result string is rendered in the WebView, and any server
 * message is shown as a toast.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.NewQueryProgressListAdapter.NewQueryProgressItemData;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetProgressDetailTask;

/**
 * 新进度查询（详情-web版本）
 * 
 */
public class Activity_ProgressDetailWebView extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ProgressDetailWebView(), false);
		setTitle(getResources().getString(R.string.query6));
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	public static class Fragment_ProgressDetailWebView extends BaseFragment {
		WebView webView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflating with a null parent drops the root's XML layout params, so the next line
			// sets them to fill the parent.
			View view = inflater.inflate(R.layout.fragment_progressdetailwebview, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			webView = (WebView) view.findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true); //设置js可用
			webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);//设置适应Html的宽  
			return view;
		}
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// The launching intent must carry a bundle under "data" holding the record under
			// "serializable"; without it this line throws before any request is made.
			NewQueryProgressItemData item = (NewQueryProgressItemData) getIntent().getBundleExtra("data").getSerializable("serializable");
			new GetProgressDetailTask(mContext, "正在加载，请稍候...", false,new AsyncTaskManagerListener(){
				
				@Override
				public void onLoadFinished(Context context, ResponseData result) {
					if (result != null 
							&& result.object != null) {
						// The task hands back the page as a plain HTML string in result.object.
						String htmlStr = (String) result.object;
						String mimeType = "text/html";
						String encoding = "UTF-8";
						// An empty base URL and history URL means the HTML is rendered on its own,
						// without a page address behind it.
						webView.loadDataWithBaseURL("", htmlStr, mimeType, encoding, "");
					} else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
					// This check is separate from the one above, so a server message can appear
					// together with the rendered page or after the error toast.
					if (result != null && result.objectData != null){
						Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Cancelling leaves the WebView blank and the screen open.
				@Override
				public void onLoadCanceled(Context context) {
				}
			}).execute(item.prevNum, item.buzType, item.account, item.customName, item.useEleAddr, item.prevDate);
		}
	}
}
