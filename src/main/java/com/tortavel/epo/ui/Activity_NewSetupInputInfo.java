/*
 * Collects a new-setup application form (ID type and number, area, voltage grade, customer type,
 * address, appointment time, contact name, mobile number and SMS code), checks it field by field,
 * and submits it through CreateElecTask together with an optional file whose path comes from the
 * launching intent. On a "00" response it opens Activity_NewSetupConfirm with the entered values.
 * The appointment date and time come back from Activity_CalendarView; the host activity forwards
 * each result to the fragment. The get-code button's 60-second lockout is stored as a timestamp in
 * shared preferences, so onResume and a one-second handler tick can rebuild it after pauses
 * instead of keeping a counter in memory.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CreateElecTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

import java.io.File;

public class Activity_NewSetupInputInfo extends BaseActivity {

    /**
     * Key under which the launching intent's "data" bundle carries the path of the file to attach
     * to the submission.
     */
    public static String FILE = "fileForCreateNewStep";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag given here must match the one used in onActivityResult to find the fragment
        // again.
        setContentFragment(new Fragment_NewSetupInputInfo(), false, "Activity_NewSetupInputInfo");
        setTitle(R.string.transact2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are looked up by the same tag passed to setContentFragment and passed straight
        // to the fragment.
        Fragment_NewSetupInputInfo fragment = (Fragment_NewSetupInputInfo) getSupportFragmentManager()
                .findFragmentByTag("Activity_NewSetupInputInfo");
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public static class Fragment_NewSetupInputInfo extends BaseFragment {
        /**
         * Lockout length in seconds; doubling it, as the reset code does, gives a timestamp 120 s
         * old that is always past the lockout.
         */
        private static final int COUNTDOWN_TIME = 60;
        /**
         * The only message code CountdownHandler reacts to.
         */
        private final static int MESSAGE_WHAT_COUNTDEOWN = 0x2000;
        private CustomButton mNextStep;
        TextView mOrderTime;
        Button mGetCode;
        GetCodeTask mGetCodeTask;
        /**
         * Display text from the calendar, while dateValue and timeValue hold the separate date and
         * time strings that are submitted; all three stay null until a calendar result arrives.
         */
        String dateResult;
        String fileone;
        String dateValue;
        String timeValue;

        CustomEditText mName;
        CustomEditText mPhoneNumber;
        CustomEditText mCode;
        CustomEditText mAddress;
        CustomEditText idCardEdit;
        Spinner idCardSpinner;
        Spinner mArea;
        Spinner vLevel;
        Spinner bpType;
        private RelativeLayout mDateTime;
        private Spinner idcardSpinner;
        private CustomEditText idcardNumber;

        /**
         * One-slot array handed to CreateElecTask; the slot stays null when the intent carried no
         * file path.
         */
        File[] fileArray = new File[1];

        /**
         * Built with the no-argument Handler constructor, so it is tied to the looper of the
         * thread that creates the fragment.
         */
        private CountdownHandler mHandler = new CountdownHandler();

        /**
         * Pushes the stored timestamp 120 s into the past and resets the button, so a later screen
         * starts with code requests allowed. Any pending code request is then cancelled.
         */
        @Override
        public void onDestroy() {
            //清除时间坐标
            getEditor().putLong("newsetup_last_getcode_time", System.currentTimeMillis() - COUNTDOWN_TIME * 2 * 1000).commit();
            mGetCode.setEnabled(true);
            mGetCode.setText(R.string.getcode);

            if (mGetCodeTask != null) {
                mGetCodeTask.cancel();
                mGetCodeTask = null;
            }
            super.onDestroy();
        }

        @Override
        public void onPause() {
            // Only the scheduled tick is dropped; the stored timestamp stays, so onResume can pick
            // the countdown up again.
            stopCountDown();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();

            // The default of 0 makes the elapsed time huge, so a first visit lands in the enabled
            // branch.
            long last_getcode_time = getSharedPreferences().getLong("newsetup_last_getcode_time", 0l);
            long curr_time = System.currentTimeMillis();
            // Example: a request made 15.9 s ago gives (curr - last) / 1000 = 15 after integer
            // division, so the button is disabled and shows 60 - 15 = 45. A timestamp in the
            // future fails the first test and re-enables the button.
            if (last_getcode_time < curr_time && ((curr_time - last_getcode_time) / 1000) < COUNTDOWN_TIME) {
                //如果取验证码的截止时间大于现在的时间，并且小于取验证码的时间，说明之前已经获取过验证码，重新启动计时器

                startCountDown();
                mGetCode.setEnabled(false);
                mGetCode.setText(new StringBuilder().append(COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000)).toString());

            } else {

                mGetCode.setEnabled(true);
                mGetCode.setText(R.string.getcode);
            }
        }

        public void startCountDown() {
            // Removing first keeps at most one tick queued, even if start is called twice.
            mHandler.removeMessages(MESSAGE_WHAT_COUNTDEOWN);
            mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDEOWN, 1000);
        }

        public void stopCountDown() {
            mHandler.removeMessages(MESSAGE_WHAT_COUNTDEOWN);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflated without a parent, so full-size layout params are set by hand on the next
            // line.
            View view = inflater.inflate(R.layout.fragment_newsetupinputinfo, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


            mNextStep = (CustomButton) view.findViewById(R.id.next_step);
            mOrderTime = (TextView) view.findViewById(R.id.newsetup_ordertime);
            mGetCode = (Button) view.findViewById(R.id.getcode);
            mName = (CustomEditText) view.findViewById(R.id.newsetup_contactname);
            mPhoneNumber = (CustomEditText) view.findViewById(R.id.newsetup_contactphone);
            mCode = (CustomEditText) view.findViewById(R.id.code);
            mArea = (Spinner) view.findViewById(R.id.sel_area);
            mAddress = (CustomEditText) view.findViewById(R.id.newsetup_address);
            idCardEdit = (CustomEditText) view.findViewById(R.id.newsetup_sel_idcard_code);
            idCardSpinner = (Spinner) view.findViewById(R.id.newsetup_sel_idcard);

            mDateTime = (RelativeLayout) view.findViewById(R.id.datetimearea);

            idcardNumber = (CustomEditText) view.findViewById(R.id.new_idcardcode);

            vLevel = (Spinner) view.findViewById(R.id.v_level);

            bpType = (Spinner) view.findViewById(R.id.bp_type);

            // The file path is read from the "data" bundle extra; fileone is null when that key is
            // absent.
            Bundle timebundle = getIntent().getBundleExtra("data");

            fileone = timebundle.getString(Activity_NewSetupInputInfo.FILE);
            return view;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order; the first failure shows a toast and stops the
                    // click. Position 0 of each spinner counts as nothing chosen, and trimmed
                    // limits are 25 for the ID number, 50 for address and name, and 12 for the
                    // phone.
                    if (idCardSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, "请选择证件类型", Toast.LENGTH_SHORT).show();
                    } else if (idCardEdit.getText().toString().trim().length() <= 0) {
                        Toast.makeText(mContext, "请输入证件号码", Toast.LENGTH_SHORT).show();
                    } else if (idCardEdit.getText().toString().trim().length() > 25) {
                        Toast.makeText(mContext, "证件号码不能超过25位", Toast.LENGTH_SHORT).show();
                        idCardEdit.requestFocus();
                    } else if (mArea.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, "请选择用电区域", Toast.LENGTH_SHORT).show();
                    } else if (vLevel.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, "请选择电压等级", Toast.LENGTH_SHORT).show();
                    } else if (bpType.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, "请选择客户类型", Toast.LENGTH_SHORT).show();
                    }
                    else if (mAddress.getText().toString().trim().length() == 0) {
                        Toast.makeText(mContext, "请输入通讯地址", Toast.LENGTH_SHORT).show();
                        mAddress.requestFocus();
                    } else if (mAddress.getText().toString().trim().length() > 50) {
                        Toast.makeText(mContext, "通讯地址不能超过50个字", Toast.LENGTH_SHORT).show();
                        mAddress.requestFocus();
                    } else if (mOrderTime.getText().toString().trim().length() == 0) {
                        // The order-time label is only filled from a calendar result, so this
                        // check makes sure a date was picked.
                        Toast.makeText(mContext, "请选择预约上门时间", Toast.LENGTH_SHORT).show();

                    } else if (mName.getText().toString().trim().length() == 0) {
                        Toast.makeText(mContext, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                        mName.requestFocus();
                    } else if (mName.getText().toString().trim().length() > 50) {
                        Toast.makeText(mContext, "联系人姓名不能超过50个字", Toast.LENGTH_SHORT).show();
                        mName.requestFocus();
                    } else if (mPhoneNumber.getText().toString().trim().length() == 0) {
                        Toast.makeText(mContext, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
                        mPhoneNumber.requestFocus();
                    } else if (mPhoneNumber.getText().toString().trim().length() > 12) {
                        Toast.makeText(mContext, "联系人手机号码不能超过12位", Toast.LENGTH_SHORT).show();
                        mPhoneNumber.requestFocus();
                    } else if (mCode.getText().toString().trim().length() == 0) {
                        Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                        mCode.requestFocus();
                    } else {
                        //清除时间坐标
                        getEditor().putLong("newsetup_last_getcode_time", System.currentTimeMillis() - COUNTDOWN_TIME * 2 * 1000).commit();
                        // Once validation passes, the lockout is ended and the button restored
                        // before the request is sent.
                        mGetCode.setEnabled(true);
                        mGetCode.setText(R.string.getcode);
                        //在这里提交数据......
                        if (fileone != null) {
                            // The slot is filled only when a path was given; otherwise the task
                            // receives the array with a null entry.
                            fileArray[0] = new File(fileone);
                        }
                        CreateElecTask task = new CreateElecTask(mContext, "正在提交申请，请稍候...", false, new BaseAsyncTask.AsyncTaskManagerListener() {

                            @Override
                            public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
                                // A missing response or a missing payload both fall back to the
                                // generic error text.
                                if (result == null || result.objectData == null) {
                                    Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                                } else if (result.objectData.getCode().equals("00")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("prevNum", (String) result.objectData.getData().get("prevNum"));
                                    bundle.putString("prevAddress", mAddress.getText().toString().trim());
                                    bundle.putString("dateResult", dateResult);
                                    bundle.putString("prevTime", timeValue);
                                    bundle.putString("prevDate", dateValue);
                                    bundle.putString("mobile", mPhoneNumber.getText().toString().trim());
                                    bundle.putString("name", mName.getText().toString().trim());
                                    // Area, voltage and customer-type values are read from
                                    // resource arrays by spinner position, so each array must line
                                    // up entry for entry with its spinner's items.
                                    bundle.putString("areaCode", getBaseActivity().getResources().getStringArray(R.array.sel_area_code)[mArea.getSelectedItemPosition()]);
                                    bundle.putString("validateCode", mCode.getText().toString().trim());
                                    bundle.putString("voltageGrade", getBaseActivity().getResources().getStringArray(R.array.v_level)[vLevel.getSelectedItemPosition()]);
                                    bundle.putString("bpType", getBaseActivity().getResources().getStringArray(R.array.bp_type)[bpType.getSelectedItemPosition()]);
                                    getBaseActivity().startActivity(Activity_NewSetupConfirm.class, true, false, 0, 0, bundle);
                                } else {
                                    Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadCanceled(Context context) {
                            }
                        });
                        // Position 1 sends "高压" and position 2 sends "低压"; this text is sent
                        // literally, while the confirmation bundle uses the v_level array entry.
                        String voltageGrade = "";
                        if (vLevel.getSelectedItemPosition() == 1) {
                            voltageGrade = "高压";
                        } else if (vLevel.getSelectedItemPosition() == 2) {
                            voltageGrade = "低压";
                        }
                        String bpTypeForParams = "";
                        // Position 1 maps to "01" and any other position to "02"; validation has
                        // already ruled out position 0.
                        if (bpType.getSelectedItemPosition() == 1) {
                            bpTypeForParams = "01";
                        } else {
                            bpTypeForParams = "02";
                        }
                        // The file array must be set before execute so the task has it when it
                        // runs.
                        task.setFileArray(fileArray);
                        // Arguments are positional: address, time, date, phone, name, area code,
                        // SMS code, ID-type code, ID number, voltage grade, customer type.
                        // Reordering them changes what the task sends.
                        task.execute(mAddress.getText().toString().trim(), timeValue, dateValue, mPhoneNumber.getText().toString().trim(),
                                mName.getText().toString().trim(),
                                getBaseActivity().getResources().getStringArray(R.array.sel_area_code)[mArea.getSelectedItemPosition()], mCode.getText().toString().trim()
                                ,
                                getBaseActivity().getResources().getStringArray(R.array.sel_id_type_code)[idCardSpinner.getSelectedItemPosition()], idCardEdit.getText().toString().trim(),
                                voltageGrade, bpTypeForParams);

                    }
                }
            });

            mDateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An area is required first because its code is passed to the calendar.
                    if (mArea.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, "请选择用电区域", Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", getBaseActivity().getResources().getStringArray(R.array.sel_area_code)[mArea.getSelectedItemPosition()]);
                        bundle.putInt("title", R.string.transact2);
                        // 26417 is the request code; the fragment's result handler tests the same
                        // number against the result code.
                        getBaseActivity().startActivityForResult(Activity_CalendarView.class, 26417, bundle);
                    }
                }
            });

            mGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field gets the invalid-number toast and focus; any other text must
                    // pass SetEBillAdapter.isMobileNO, whose failure shows the same text without
                    // moving focus.
                    if (mPhoneNumber.getText().length() == 0 && !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
                        Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
                        mPhoneNumber.requestFocus();
                    } else if (!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())) {
                        Toast.makeText(mContext, getResources().getString(R.string.invaild_phonenumber), Toast.LENGTH_SHORT).show();
                    } else {
                        // Focus is moved to the code field first, so getCurrentFocus below returns
                        // that field when its window token is read to hide the keyboard.
                        mCode.requestFocus();
                        //收起键盘
                        InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);

                        //获取验证码倒计时
                        if (getEditor().putLong("newsetup_last_getcode_time", System.currentTimeMillis()).commit()) {
                            // The lockout starts only if the timestamp was committed, because the
                            // handler reads the stored value rather than a field.
                            mGetCode.setEnabled(false);
                            mGetCode.setText("" + COUNTDOWN_TIME);
                            startCountDown();
                        }
                        // Any earlier code request is cancelled before a new one replaces it.
                        if (mGetCodeTask != null) {
                            mGetCodeTask.cancel();
                        }
                        mGetCodeTask = new GetCodeTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
                            @Override
                            public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
                                if (result != null && result.objectData != null) {
                                    // A server message is shown for every response code except
                                    // CHECKMOBILE_07's; a null response shows nothing.
                                    if (!result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())) {
                                        Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onLoadCanceled(Context context) {
                            }
                        });
                        // Positional arguments: the trimmed phone number, the action name
                        // "getValidateCode" and "1".
                        mGetCodeTask.execute(mPhoneNumber.getText().toString().trim(), "getValidateCode", "1");
                    }
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a result code of 26417 with data is handled; the trimmed "date" text goes to
            // the label when it is non-empty, while "dateStr" and "timeStr" are kept as they come
            // for submission.
            if (resultCode == 26417 && data != null) {
                dateResult = data.getStringExtra("date");
                if (dateResult.trim().length() > 0) {
                    mOrderTime.setText(dateResult.trim());
                }
                dateValue = data.getStringExtra("dateStr");
                timeValue = data.getStringExtra("timeStr");
            }
        }

        /**
         * Each tick works out the time left from the stored timestamp instead of counting down, so
         * late ticks do not drift. It queues the next tick until 60 s have passed, then re-enables
         * the button.
         */
        private class CountdownHandler extends Handler {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_COUNTDEOWN:
                        long last_getcode_time = getSharedPreferences().getLong("newsetup_last_getcode_time", 0l);
                        long curr_time = System.currentTimeMillis();
                        if (last_getcode_time < curr_time && ((curr_time - last_getcode_time) / 1000) < COUNTDOWN_TIME) {
                            mGetCode.setEnabled(false);
                            mGetCode.setText(new StringBuilder().append(COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000)).toString());
                            startCountDown();
                        } else {
                            mGetCode.setEnabled(true);
                            mGetCode.setText(R.string.getcode);
                        }

                        break;
                }

            }
        }
    }

    @Override
    public String getCurrentClassName() {
        // Reports the runtime class's fully qualified name.
        return getClass().getName();
    }
}
