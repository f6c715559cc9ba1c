/*
 * Shows the SMS confirmation step of the new-installation flow. The activity hosts one fragment,
 * which binds a confirm button in onCreateView and wires it in onViewCreated. Pressing it opens
 * Activity_NewSetupConfirm, and nothing from the screen is read or passed along.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

/**
 * 申请新装短信确认界面
 */
public class Activity_NewSetupSecurityCode extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new Fragment_NewSetupSecurityCode(), false);
        setTitle(R.string.transact2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only lets the framework show the menu.
        return true;
    }

    @Override
    public String getCurrentClassName() {
        return getClass().getName();
    }

    /**
     * Static so the framework can re-create the fragment without an enclosing activity instance.
     */
    public static class Fragment_NewSetupSecurityCode extends BaseFragment {

        private CustomButton confirmButton;
        private CustomEditText orderTime;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            //绑定UI
            View view = inflater.inflate(R.layout.fragment_newsetup_securitycode, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Bound here because onViewCreated runs afterwards and needs the button to attach its
            // listener.
            confirmButton = (CustomButton) view.findViewById(R.id.confirm_order);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //设置确认提交按钮事件
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到提交申请界面
                    getBaseActivity().startActivity(Activity_NewSetupConfirm.class, true);
                }
            });
        }
    }

}
