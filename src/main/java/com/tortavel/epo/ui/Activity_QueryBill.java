/*
 * Serves an electricity-bill query screen whose content depends on UserInfo.mLoginState. A
 * logged-in user gets a list filled by GetBillTask. A guest gets a form for contract account,
 * mobile number and SMS code; a valid form runs GetArrearageStateTask and opens
 * Activity_SearchBillDetail with one BillListData. The guest code button uses a 60-second
 * countdown stored as a timestamp in shared preferences, so the countdown survives pause and
 * resume. The account-number lookup sends its result back through the activity's onActivityResult
 * into the guest fragment.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.BillListAdapter.BillListData;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetArrearageStateTask;
import com.tortavel.epo.task.GetBillTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.widget.CustomListView;

import java.util.ArrayList;

public class Activity_QueryBill extends BaseActivity{
    /**
     * Request code that ties the startActivityForResult call in the guest fragment to the check in
     * onActivityResult; both must use this same value.
     */
    public static final int QUERY_ACCOUNT_REQUEST = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login state of exactly 0 selects the guest form, and any other value selects the bill
        // list. The choice is made once here, so a login that happens later does not swap the
        // fragment.
        if (UserInfo.mLoginState == 0) {
            setContentFragment(new Fragment_UnLoginPayBill(), false);
        } else {
            setContentFragment(new Fragment_QueryBill(), false);
        }
        setTitle(R.string.query1);
        // The same resource string serves as both event id and label, and the event is counted
        // once for each creation of the activity.
        StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_electricity_bill_btn_click), getResources().getString(R.string.mobstat_electricity_bill_btn_click), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account picked in the account-number lookup fills the guest form's contract field.
        if (requestCode == QUERY_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            ((Fragment_UnLoginPayBill) getSupportFragmentManager().findFragmentById(R.id.base_content)).mContract
                    .setText(data.getStringExtra("accountnumber"));
        }
    }

    /**
     * Bill list for a logged-in user. It is created with no rows and filled only when GetBillTask
     * answers with the QUERY_TOTAL_BILL_00 code.
     */
    public static class Fragment_QueryBill extends BaseFragment{
        private CustomListView mListView;
        BillListAdapter mBillListAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_bill, null);
            // The view is inflated without a parent, so it has no layout params of its own. The
            // two -1 values are MATCH_PARENT, which makes it fill both width and height.
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mListView = (CustomListView) view.findViewById(R.id.content_list);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The adapter starts with null data, so the list shows the empty-info text until the
            // task fills it.
            mBillListAdapter = new BillListAdapter(mContext, null);
            mListView.setAdapter(mBillListAdapter);
            mListView.setEmptyInfo("未绑定合同帐户，暂无数据");
            new GetBillTask(mContext,"正在读取电费信息，请稍候...", new AsyncTaskManagerListener() {

                @Override
                public void onLoadFinished(Context context,
                                           ResponseData result) {
                    if(result!=null && result.objectData!=null){
                        if (result.objectData.getCode().equals(ResponseVo.QUERY_TOTAL_BILL_00.getCode())) {
                            // The untyped value under "respData" is written back to JSON and then
                            // parsed with a TypeToken, which turns it into a typed ArrayList of
                            // BillListData for the adapter.
                            String beanStr = new Gson().toJson(result.objectData.getData().get("respData"));
                            ArrayList<BillListData> lists = new Gson().fromJson(beanStr, new TypeToken<ArrayList<BillListData>>(){}.getType());
                            mBillListAdapter.setListData(lists);
                        } else {
                            Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onLoadCanceled(Context context) {
                    // Cancelling the loading task also closes the screen.
                    goBack();
                }
            }).execute();
        }
    }

    @Override
    public String getCurrentClassName() {
        // Returns the runtime class name, so a subclass would report its own name.
        return this.getClass().getName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }


    /**
     * Guest form for querying one contract account's bill without logging in. It holds the view
     * references used by the listeners and the handler that drives the code-button countdown.
     */
    public static class Fragment_UnLoginPayBill extends BaseFragment {
        /**
         * Length of the code-button countdown in seconds, measured from the timestamp saved under
         * "modphone_last_getcode_time".
         */
        private static final int COUNTDOWN_TIME = 60;

        private CustomButton mNextStep;
        CustomEditText mNewPhoneNumber;
        CustomEditText mCode;
        GetCodeTask mGetCodeTask;
        Button mGetCode;
        CustomEditText mContract;
        private TextView forgetAccountNumber;
        private TextView mLogin;

        private ModPhoneHandler mHandler = new ModPhoneHandler();
        public void startCountDown() {
            // Any pending tick is removed first, so only one message 8192 is ever queued and
            // repeated calls cannot speed up the countdown.
            mHandler.removeMessages(8192);
            mHandler.sendEmptyMessageDelayed(8192, 1000L);
        }

        public void stopCountDown() {
            mHandler.removeMessages(8192);
        }

        /**
         * Each tick recomputes the remaining seconds from the stored timestamp instead of
         * decrementing a counter. A late or skipped tick therefore never makes the displayed
         * number drift.
         */
        private class ModPhoneHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 8192:
                        long last_getcode_time = getSharedPreferences().
                                getLong("modphone_last_getcode_time", 0);
                        long curr_time = System.currentTimeMillis();

                        // Example: stored t, now t+23500 ms, gives 23 elapsed seconds, so the
                        // button shows 37 and the handler schedules another tick. From 60 elapsed
                        // seconds onward, or when the stored time is not earlier than now, the
                        // button is re-enabled and the ticks stop.
                        if (last_getcode_time < curr_time
                                && ((curr_time - last_getcode_time) / 1000) < COUNTDOWN_TIME) {
                            mGetCode.setEnabled(false);
                            mGetCode.setText("" + (COUNTDOWN_TIME -
                                    ((curr_time
                                            - last_getcode_time) / 1000)));
                            startCountDown();
                        } else {
                            mGetCode.setEnabled(true);
                            mGetCode.setText(R.string.getcode);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onDestroy() {
            // Move the stored request time back so no countdown is resumed later
            getEditor().putLong("modphone_last_getcode_time",
                    System.currentTimeMillis() - 120000L).commit();
            mGetCode.setEnabled(true);
            mGetCode.setText(R.string.getcode);

            // An outstanding code request is cancelled so its callback does not run against this
            // destroyed fragment.
            if (mGetCodeTask != null) {
                mGetCodeTask.cancel();
                mGetCodeTask = null;
            }
            super.onDestroy();
        }

        @Override
        public void onPause() {
            // Ticks are stopped while the fragment is not visible, and onResume rebuilds the state
            // from the stored timestamp.
            stopCountDown();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            long last_getcode_time = getSharedPreferences().
                    getLong("modphone_last_getcode_time", 0);
            long curr_time = System.currentTimeMillis();

            // Uses the same test as the handler, so a countdown that ran on while the fragment was
            // paused resumes at the correct remaining value. A countdown that ended in the
            // meantime resumes with an enabled button.
            if (last_getcode_time < curr_time
                    && ((curr_time - last_getcode_time) / 1000) < COUNTDOWN_TIME) {
                startCountDown();
                mGetCode.setEnabled(false);
                mGetCode.setText("" + (COUNTDOWN_TIME
                        - ((curr_time - last_getcode_time) / 1000)));
            } else {
                mGetCode.setEnabled(true);
                mGetCode.setText(R.string.getcode);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_unlogin_searchbill, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mLogin = (TextView)view.findViewById(R.id.login);
            mNextStep = (CustomButton)view.findViewById(R.id.next_step);
            mContract = (CustomEditText)view.findViewById(R.id.input_contract);
            mGetCode = (Button)view.findViewById(R.id.getcode);
            mNewPhoneNumber = (CustomEditText)view.findViewById(R.id.newphonenumber);
            mCode = (CustomEditText)view.findViewById(R.id.code);
            forgetAccountNumber = (TextView)view.findViewById(R.id.forget_account_number_search);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getBaseActivity().startActivity(Activity_Login.class, false);
                }
            });

            forgetAccountNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen account comes back through the activity's onActivityResult with
                    // QUERY_ACCOUNT_REQUEST.
                    getBaseActivity().startActivityForResult(Activity_QueryAccountNumber.class, QUERY_ACCOUNT_REQUEST, null);
                }
            });

            mNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: contract present, phone format, then code present. Only
                    // the first failing check shows a message, and no request is sent until all of
                    // them pass.
                    if (mContract.getText().length() == 0) {
                        Toast.makeText(mContext, "请输入合同帐户", Toast.LENGTH_SHORT).show();
                    } else if (mNewPhoneNumber.getText().length() == 0 && !PhoneNumberUtils.isGlobalPhoneNumber(mNewPhoneNumber.getText().toString())) {
                        Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
                        mNewPhoneNumber.requestFocus();
                    } else if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText().toString().trim())) {
                        Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
                        mNewPhoneNumber.requestFocus();
                    } else if (mCode.getText().length() == 0) {
                        Toast.makeText(mContext, R.string.input_code, Toast.LENGTH_SHORT).show();
                        mCode.requestFocus();
                    } else {
                        // The soft keyboard is hidden before the progress task starts.
                        InputMethodManager inputMethodManager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
                        new GetArrearageStateTask(mContext,"正在获取该合同帐户的电费信息，请稍候...", new AsyncTaskManagerListener() {
                            @Override
                            public void onLoadFinished(Context context,
                                                       ResponseData result) {
                                if(result!=null && result.objectData!=null){
                                    // Only the response code "00" leads to the detail screen; any
                                    // other code only shows the server message.
                                    if (result.objectData.getCode().equals("00")) {
                                        // The "arrearage" value is converted to ContractPayBill
                                        // with the same JSON round trip that the bill list uses.
                                        String beanStr = new Gson().toJson(result.objectData.getData().get("arrearage"));
                                        ContractPayBill mDetail = new Gson().fromJson(beanStr, ContractPayBill.class);
                                        BillListData mBillListData = new BillListData();
                                        mBillListData.account = mDetail.account;
                                        mBillListData.name = mDetail.name;
                                        // Field names differ between the two models: lastNumber
                                        // becomes useElecCount and commAddr becomes elecAddr.
                                        mBillListData.useElecCount = mDetail.lastNumber;
                                        mBillListData.elecAddr = mDetail.commAddr;
                                        mBillListData.delayAmount = mDetail.delayAmount;
                                        mBillListData.printID = mDetail.printID;
                                        // needPay inverts passState. Example: passState "0" gives
                                        // needPay "1", and any other passState gives "0".
                                        mBillListData.needPay = mDetail.passState.equals("0")?"1":"0";
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("serializable", mBillListData);
                                        // The detail screen receives the record as a Serializable
                                        // under the key "serializable".
                                        getBaseActivity().startActivity(Activity_SearchBillDetail.class, false,false,0,0,mBundle);
                                    } else {
                                        Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadCanceled(Context context) {

                            }
                        }).execute(mContract.getText().toString().trim(), "noUser", mCode.getText().toString().trim(), mNewPhoneNumber.getText().toString().trim());
                    }
                }
            });

            mGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewPhoneNumber.getText().length() == 0 && !PhoneNumberUtils.isGlobalPhoneNumber(mNewPhoneNumber.getText().toString())) {
                        Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
                        mNewPhoneNumber.requestFocus();
                    }else if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText().toString().trim())) {
                        Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        mCode.requestFocus();
                        // The countdown starts only if the timestamp commit succeeds. Otherwise
                        // the button stays enabled while the request is still sent.
                        if (getEditor().
                                putLong("modphone_last_getcode_time", System.currentTimeMillis()).commit()) {
                            mGetCode.setEnabled(false);
                            mGetCode.setText("" + COUNTDOWN_TIME);
                            startCountDown();
                        }

                        // A new press cancels the previous request, so only the latest task can
                        // reset the button. Only that task is kept in mGetCodeTask.
                        if (mGetCodeTask != null) {
                            mGetCodeTask.cancel();
                        }
                        mGetCodeTask = new GetCodeTask(mContext, new AsyncTaskManagerListener() {
                            @Override
                            public void onLoadFinished(Context context, ResponseData result) {
                                if(result!=null && result.objectData!=null){
                                    // Any response code other than CHECKMOBILE_07 ends the
                                    // countdown at once through the same backdated timestamp that
                                    // onDestroy uses, and the button becomes enabled again. Every
                                    // response shows its message.
                                    if (!result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())) {
                                        getEditor().
                                                putLong("modphone_last_getcode_time", System.currentTimeMillis() - 120000L).commit();
                                        mGetCode.setEnabled(true);
                                        mGetCode.setText(R.string.getcode);
                                    }
                                    Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadCanceled(Context context) {

                            }
                        });
                        // The trimmed phone number is sent together with the fixed arguments
                        // "checkMobileTen" and "2".
                        mGetCodeTask.execute(mNewPhoneNumber.getText().toString().trim(), "checkMobileTen", "2");
                    }
                }
            });
        }
    }

}
