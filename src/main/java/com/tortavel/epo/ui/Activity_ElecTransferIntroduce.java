/*
 * Shows the introduction step of an electricity transfer flow: the activity records an analytics
 * event, hosts a fragment and sets the title. The fragment ties its next-step button to an
 * agreement checkbox. It refuses to continue for users whose stored login code matches either of
 * two contract-account login codes, and otherwise opens the ownership activity. Four text views
 * each open a web view activity on a fixed agreement page, passed as the uri extra.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;

public class Activity_ElecTransferIntroduce extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs one analytics event each time the activity is created, using the same string
        // resource as both event id and label, with a count of 1.
        StatService.onEvent(this,getResources().getString(R.string.mobstat_handle_account),getResources().getString(R.string.mobstat_handle_account),1);

        // The fragment supplies all of this screen's content; the false flag is handed unchanged
        // to the base activity's fragment setup.
        setContentFragment(new Fragment_ElecTransferIntroduce(),false);
        setTitle(R.string.transact3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without calling super or adding items, so the options menu stays empty.
		return true;
	}

    @Override
    public String getCurrentClassName() {
        // Uses the runtime class, so a subclass would report its own name rather than this one.
        return this.getClass().getName();
    }

	public static class Fragment_ElecTransferIntroduce extends BaseFragment{

		/**
		 * Next-step button; once onViewCreated sets its listener, its enabled state follows the
		 * agreement checkbox.
		 */
		CustomButton mNextStep;
		private CustomCheckBox checkBox;
		private TextView preview1 ;
		private TextView preview2 ;
		private TextView preview3 ;
		private TextView rulePreview ;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflating with a null parent drops the root's layout attributes, so the next line
			// sets match-parent params explicitly to fill the screen.
			View view = inflater.inflate(R.layout.fragment_electransferintroduce, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			checkBox = (CustomCheckBox) view.findViewById(R.id.newsetup_introduce_agreement);
			preview1 = (TextView) view.findViewById(R.id.previewinput1);
			preview2 = (TextView) view.findViewById(R.id.previewinput2);
			preview3 = (TextView) view.findViewById(R.id.previewinput3);
			rulePreview = (TextView) view.findViewById(R.id.pow_rule_preview);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The enabled state mirrors the checkbox on every toggle; before the first toggle, the
			// button's state comes from the layout.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						mNextStep.setEnabled(true);
					}else {
						mNextStep.setEnabled(false);
					}
				}
			});

			mNextStep.setOnClickListener(new View.OnClickListener() {

				// Reads the shared static UserInfo.code, which must be non-null when clicked or
				// equals throws. A match against either login code shows a short toast and stays
				// on this screen; any other code moves on to the ownership activity.
				@Override
				public void onClick(View v) {
					//以LOGIN_05或LOGIN_04登录的用户不能办理业务
					if(UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())|| UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())){
						Toast.makeText(getBaseActivity(),"由于使用合同帐户登录，不能办理业务。",  Toast.LENGTH_SHORT).show();
					}else {
						// Passes null as the last argument, so no bundle from this screen reaches
						// the ownership activity.
						getBaseActivity().startActivity(Activity_ElecTransferOwnership.class,false,true,0,0,null);
					}

				}
			});

			preview1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each preview opens the same web view activity; only the uri extra differs
					// among these three agreement links.
					Intent it = new Intent(mContext, Activity_WebView.class);
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtDiYaJuMingKeHuYongDianBaoZhuangDengJiBiao.htm");
					getBaseActivity().startActivity(it);
				}
			});
			preview2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, Activity_WebView.class);
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
					getBaseActivity().startActivity(it);
				}
			});
			preview3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, Activity_WebView.class);
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtGongYongDianHeTong.htm");
					getBaseActivity().startActivity(it);
				}
			});
			
			rulePreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, Activity_WebView.class);
					// Only this link also sends a title extra, taken from a string resource; the
					// other three send just the uri.
					it.putExtra("title", getResources().getString(R.string.pow_rule));
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
					getBaseActivity().startActivity(it);
				}
			});
		}

	}
	
	
	
	
}
