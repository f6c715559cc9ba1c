/*
 * Runs a text chat with customer service and offers a hotline call. When the view is created,
 * ConnCustomServiceTask connects and adds any greeting to the list; a failure shows a toast and
 * leaves the screen. Sending adds the user's text to the list, scrolls down, passes the text to
 * RspCustomServiceTask and clears the input. A reply with code "00" is appended as a service row.
 * The call button asks for confirmation before MakeCallUtil places the call.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomServiceListAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.ConnCustomServiceTask;
import com.tortavel.epo.task.RspCustomServiceTask;
import com.tortavel.epo.until.MakeCallUtil;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomListView;

public class Activity_CustomService extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_CustomService(), false);
            setTitle(R.string.more7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_CustomService extends BaseFragment {

	    private static final int MSG_UPDATE_MESSAGE = 22100;
	    CustomServiceListAdapter mCustomServiceAdapter;
	    CustomListView mListView;
	    EditText mInputText;
	    private Button mSendButton;
	    private LinearLayout mCallButton;

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        View view = inflater.inflate(R.layout.fragment_customservice, null);
	        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        mListView = (CustomListView) view.findViewById(R.id.content_list);
	        mSendButton = (Button) view.findViewById(R.id.send);
	        mInputText = (EditText) view.findViewById(R.id.msg);
	        mCallButton = (LinearLayout) view.findViewById(R.id.call95598_layout);
	        // Gives the call layout initial focus rather than the message field.
	        mCallButton.requestFocus();
	        return view;
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        mCustomServiceAdapter = new CustomServiceListAdapter(mContext, null);
	        mListView.setAdapter(mCustomServiceAdapter);
	        mListView.setEmptyInfoEnable(false);
	        mCallButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The call is placed only when the dialog's OK button is pressed; Cancel has a
	            	// null listener and just closes the dialog.
	            	new AlertDialogBuilder(getBaseContext())
		            .setMessage(getBaseContext().getResources().getText(R.string.call95598))
		            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	MakeCallUtil.makeHotLineCall(getBaseContext());
		                }
		            })
		            .setNegativeButton(android.R.string.cancel, null).show();
	            }
	        });
	        mSendButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // Only zero-length input is rejected. Text made only of spaces passes this
	                // check but is trimmed before it is sent.
	                if(mInputText.getText().length() == 0){
	                    Toast.makeText(mContext, R.string.input_question, Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // The second argument marks the row's sender: 1 for the user's own text here,
	                // 2 for service text in the callbacks below.
	                mCustomServiceAdapter.addListData(new CustomServiceListAdapter.CustomServiceListData(mInputText.getText().toString(), 1));
	                mCustomServiceAdapter.notifyDataSetChanged();
	                int mCount = mCustomServiceAdapter.getCount();
                    // Scrolls only when the newest row is not already the last visible one. For
                    // example, with 6 rows and position 3 last visible, the list jumps to position
                    // 5; if 5 is already visible, nothing moves.
                    if(mCount != 0 && mListView.getLastVisiblePosition()!= mCount-1){
                        mListView.setSelection(mCount-1);
                    }
	                new RspCustomServiceTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {

	                    @Override
	                    public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
	                        // A reply is shown only when the code is "00"; any other outcome adds
	                        // nothing and shows no error.
	                        if(result != null && result.objectData != null && result.objectData.getCode().equals("00")){
	                            // The service's text arrives under the "bill" key of the response
	                            // data.
	                            String mWords = (String) result.objectData.getData().get("bill");
	                            mCustomServiceAdapter.addListData(new CustomServiceListAdapter.CustomServiceListData(mWords, 2));
	                            mCustomServiceAdapter.notifyDataSetChanged();
	                            int mCount = mCustomServiceAdapter.getCount();
	                            if(mCount != 0 && mListView.getLastVisiblePosition()!= mCount-1){
	                                mListView.setSelection(mCount-1);
	                            }
	                        }
	                    }

	                    @Override
	                    public void onLoadCanceled(Context context) {
	                    }
	                }).execute(mInputText.getText().toString().trim());
	                mInputText.setText("");
	            }
	        });
	        // Runs once each time the view is created, with a progress message while connecting.
	        new ConnCustomServiceTask(mContext, "正在连接客服，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

	            @Override
	            public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
	                if(result != null && result.objectData != null){
	                    if(result.objectData.getCode().equals("00")){
	                        String mWords = (String) result.objectData.getData().get("bill");
	                        // A null or blank greeting is skipped, so no empty bubble is added.
	                        if(mWords!=null && mWords.trim().length()>0){
	                            mCustomServiceAdapter.addListData(new CustomServiceListAdapter.CustomServiceListData(mWords, 2));
	                            mCustomServiceAdapter.notifyDataSetChanged();
	                            int mCount = mCustomServiceAdapter.getCount();
	                            if(mCount != 0 && mListView.getLastVisiblePosition()!= mCount-1){
	                                mListView.setSelection(mCount-1);
	                            }
	                        }
	                    }else{
	                        // A non-"00" code shows the server's message and closes the chat,
	                        // because replies cannot be used without a connection.
	                        Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
	                        goBack();
	                    }
	                }else{
	                    // A missing result or payload shows a generic error and also leaves the
	                    // screen.
	                    Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
	                    goBack();
	                }
	            }

	            @Override
	            public void onLoadCanceled(Context context) {
	                // Cancelling the connection also leaves, so the chat is never shown
	                // unconnected.
	                goBack();
	            }
	        }).execute();
	    }
	}
}
