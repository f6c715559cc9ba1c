/*
 * Shows the first screen of a new-installation application, where the user must accept an
 * agreement before continuing. The activity only hosts one fragment, and that fragment does all
 * the work in two steps: onCreateView binds the views, then onViewCreated resets their state and
 * attaches listeners. The next-step button is disabled until the checkbox is ticked. When clicked,
 * it checks the shared static UserInfo.code against two ResponseVo login codes before opening
 * Activity_NewSetupInputImage. Four text links each open Activity_WebView on a fixed document,
 * passing "uri" and "title" extras.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 申请新装主界面
 */
public class Activity_NewSetupIntroduce extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //百度统计
        StatService.onEvent(this, getResources().getString(R.string.mobstat_business_new_install), getResources().getString(R.string.mobstat_business_new_install), 1);
        // 填充据
        setContentFragment(new Fragment_NewSetupIntroduce(), false);
        setTitle(R.string.transact2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only tells the framework the menu may be shown.
        return true;
    }

    @Override
    public String getCurrentClassName() {
        // Returns the runtime class's fully qualified name.
        return getClass().getName();
    }

    /**
     * Declared static so the framework can re-create it without an enclosing activity instance.
     */
    public static class Fragment_NewSetupIntroduce extends BaseFragment {

        private CustomCheckBox mCheckBox;
        CustomButton mNextStep;
        //低压居民客户用电报装登记表
        private TextView preview1;
        //委托代扣
        private TextView preview2;
        //低压用户现场察看情况表
        private TextView preview3;
        //供电营业规则
        private TextView rulePreview;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The inflater is given a null root, so the root's XML layout params are dropped; the
            // next line sets MATCH_PARENT explicitly to fill the container.
            View view = inflater.inflate(R.layout.fragment_newsetupintroduce, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Views are looked up here so they are non-null when onViewCreated attaches listeners
            // to them.
            mCheckBox = (CustomCheckBox) view.findViewById(R.id.newsetup_introduce_agreement);
            mNextStep = (CustomButton) view.findViewById(R.id.next_step);
            preview1 = (TextView) view.findViewById(R.id.previewinput1);
            preview2 = (TextView) view.findViewById(R.id.previewinput2);
            preview3 = (TextView) view.findViewById(R.id.previewinput3);
            rulePreview = (TextView) view.findViewById(R.id.pow_rule_preview);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Unchecked and disabled are reset on every view creation, so returning to this screen
            // requires ticking the agreement again. Doing this before the listener is attached
            // keeps the reset from firing it.
            mCheckBox.setChecked(false);
            mNextStep.setEnabled(false);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The button follows the checkbox directly: ticking enables it and unticking
                    // disables it again.
                    mNextStep.setEnabled(isChecked);
                }
            });
            mNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 合同帐户登录时不能办理业务
                    if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
                        Toast.makeText(getBaseActivity(),
                                "由于使用合同帐户登录，不能办理业务。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getBaseActivity().startActivity(Activity_NewSetupInputImage.class, false, true, 0L, 0, null);

                }
            });
            // The four preview handlers differ only in document path and title resource. Adding
            // another document means another handler of this shape, plus a field bound in
            // onCreateView.
            preview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, Activity_WebView.class);
                    it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtDiYaJuMingKeHuYongDianBaoZhuangDengJiBiao.htm");
                    it.putExtra("title", getResources().getString(R.string.lowpow_checkin));
                    getBaseActivity().startActivity(it);
                }
            });
            preview2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, Activity_WebView.class);
                    it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
                    it.putExtra("title", getResources().getString(R.string.entrust_cutpayment));
                    getBaseActivity().startActivity(it);
                }
            });
            preview3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, Activity_WebView.class);
                    it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtDiYaKeHuXianChangChaKanQingKuangBiao.htm");
                    it.putExtra("title", getResources().getString(R.string.lowpow_survey));
                    getBaseActivity().startActivity(it);
                }
            });
            rulePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, Activity_WebView.class);
                    it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
                    it.putExtra("title", getResources().getString(R.string.pow_rule));
                    getBaseActivity().startActivity(it);
                }
            });

        }
    }

}
