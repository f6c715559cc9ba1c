/*
 * Shows a read-only confirmation of an electricity account transfer and submits it. The activity
 * only hosts the nested fragment. The fragment reads two serialized objects and up to five image
 * file paths from the intent's "data" bundle, fills its text and image views, and links the
 * agreement checkbox to the confirm button. Pressing confirm sends fourteen positional strings
 * plus the image files through ElecTransferTask. A success code opens a dialog that moves to
 * Activity_Transact, and any other code shows the server message as a toast.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ElecTransferInputData;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.ElecTransferTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;

import java.io.File;

public class Activity_ElecTransferConfirmInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment supplies all of the screen's content; the title is set after it is
        // attached.
        setContentFragment(new Fragment_ElecTransferConfirmInfo(), false);

        this.setTitle(R.string.transact3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public String getCurrentClassName() {
        // getClass() gives the runtime class, so a subclass would report its own fully qualified
        // name.
        return getClass().getName();
    }

    public static class Fragment_ElecTransferConfirmInfo extends BaseFragment {

        private TextView customerName;
        private TextView elecAddress;
        private TextView cardType;
        private TextView cardNumber;
        private TextView phone;
        private TextView email;
        private TextView protocol;

        private TextView accountName;
        private TextView bankl;
        private TextView bankN;
        private ImageView frontImg;
        private ImageView backImg;
        private ImageView manFrontImg;
        private ImageView manBackImg;
        private ImageView bankImg;
        private Bundle bundle;
        private Bitmap bitmapFront;
        private Bitmap bitmapBack;
        private Bitmap bitmapManFront;
        private Bitmap bitmapManBack;
        private Bitmap bitmapBank;
        private CustomCheckBox checkBox;
        private LinearLayout newAccountLayout;
        private ImageView newAccountSplitImg;
        CustomButton confirmButotn;
        /**
         * Each code array is paired with a display array and indexed by the same integer from
         * inputData, so the two arrays must list entries in the same order. For example, index 2
         * of sel_bank shown on screen must match index 2 of sel_bank_code that is sent.
         */
        String[] bankIDCardCodeArray;
        String[] bankCodeArray;
        private String[] bankIDCardTypeArray;
        private String[] bankTypeArray;

        ElecTransferInputData inputData;
        ContractPayBill ownData;
        /**
         * Slots 0 to 4 hold the files named by the bundle keys "fileone" to "filefive", in that
         * order, and a slot stays null when its key is absent.
         */
        File[] fileArray = new File[5];

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The view is inflated without a parent, so no layout params come from a container and
            // full-size params are set by hand.
            View view = inflater.inflate(R.layout.fragment_electransferconfirminfo, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            protocol = (TextView) view.findViewById(R.id.argeeprotocol);
            bankIDCardCodeArray = getResources().getStringArray(R.array.sel_id_type_code);
            bankIDCardTypeArray = getResources().getStringArray(R.array.sel_id_type);//证件类型匹配
            bankTypeArray = getResources().getStringArray(R.array.sel_bank);//银行类别
            bankCodeArray = getResources().getStringArray(R.array.sel_bank_code);//银行代码
            newAccountLayout = (LinearLayout) view.findViewById(R.id.newaccount_layout);
            newAccountSplitImg = (ImageView) view.findViewById(R.id.newaccount_split_img);
            customerName = (TextView) view.findViewById(R.id.electransfer_confirm_username);
            elecAddress = (TextView) view.findViewById(R.id.electransfer_confirm_elecaddress);
            cardType = (TextView) view.findViewById(R.id.electransfer_confirm_cardtype);
            cardNumber = (TextView) view.findViewById(R.id.electransfer_confirm_cardnumber);
            phone = (TextView) view.findViewById(R.id.electransfer_confirm_phone);
            email = (TextView) view.findViewById(R.id.electransfer_confirm_email);
            accountName = (TextView) view.findViewById(R.id.electransfer_confirm_accountname);
            bankl = (TextView) view.findViewById(R.id.electransfer_confirm_bankl);
            bankN = (TextView) view.findViewById(R.id.electransfer_confirm_bankn);
            frontImg = (ImageView) view.findViewById(R.id.frontimg);
            backImg = (ImageView) view.findViewById(R.id.backimg);
            manFrontImg = (ImageView) view.findViewById(R.id.manfrontimg);
            manBackImg = (ImageView) view.findViewById(R.id.manbackimg);
            bankImg = (ImageView) view.findViewById(R.id.bankimg);
            checkBox = (CustomCheckBox) view.findViewById(R.id.electransferownership_conifrm_agreement);
            // Cached here for onViewCreated, which runs after onCreateView and reads the image
            // paths from it.
            bundle = getIntent().getBundleExtra("data");
            confirmButotn = (CustomButton) view.findViewById(R.id.electransfer_confirm_button);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Both objects must be present under these keys; a missing bundle or key leaves a null
            // that the field reads below would dereference.
            ownData = (ContractPayBill) getIntent().getBundleExtra("data").getSerializable("serializable");
            inputData = (ElecTransferInputData) getIntent().getBundleExtra("data").getSerializable("serializabletwo");
            // equals is called on ischecked, so ischecked must be non-null; the value "0" hides
            // the new-account section and its divider.
            if (inputData.ischecked.equals("0")) {
                newAccountLayout.setVisibility(View.GONE);
                newAccountSplitImg.setVisibility(View.GONE);

            }
            // Opens the agreement text in a web view with the localized title.
            protocol.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, Activity_WebView.class);
                    intent.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
                    intent.putExtra("title", getResources().getString(R.string.entrust_cutpayment_forpersonal));
                    getBaseActivity().startActivity(intent);
                }
            });

            customerName.setText(inputData.customerName);
            // A null address is shown as empty text only; the raw commAddr, possibly null, is
            // still what execute sends.
            String address = ownData.commAddr;
            if (address == null) {
                address = "";
            }
            elecAddress.setText(address);
            // idcardType and bankName are indexes into the resource arrays, and a value outside an
            // array's length throws.
            cardType.setText(bankIDCardTypeArray[inputData.idcardType]);
            cardNumber.setText(inputData.idcardTypeCode);
            phone.setText(inputData.phoneNumber);
            email.setText(inputData.email);
            accountName.setText(inputData.accountName);
            bankl.setText(bankTypeArray[inputData.bankName]);
            bankN.setText(inputData.bankNumber);

            // Each image is decoded at full size on the main thread with no sampling options; a
            // path that cannot be decoded yields a null bitmap and an empty ImageView.
            bitmapFront = BitmapFactory.decodeFile(bundle.getString("fileone"));
            bitmapBack = BitmapFactory.decodeFile(bundle.getString("filetwo"));
            bitmapManFront = BitmapFactory.decodeFile(bundle.getString("filethree"));
            bitmapManBack = BitmapFactory.decodeFile(bundle.getString("filefour"));
            bitmapBank = BitmapFactory.decodeFile(bundle.getString("filefive"));
            // A File is made only for paths that exist in the bundle. If only "fileone" and
            // "filethree" are given, the array becomes [f1, null, f3, null, null], and it is
            // passed to the task in that form.
            if (bundle.getString("fileone") != null) {
                File fileOne = new File(bundle.getString("fileone"));
                fileArray[0] = fileOne;
            }
            if (bundle.getString("filetwo") != null) {
                File fileTwo = new File(bundle.getString("filetwo"));
                fileArray[1] = fileTwo;
            }
            if (bundle.getString("filethree") != null) {
                File fileThree = new File(bundle.getString("filethree"));
                fileArray[2] = fileThree;
            }
            if (bundle.getString("filefour") != null) {
                File fileFour = new File(bundle.getString("filefour"));
                fileArray[3] = fileFour;
            }
            if (bundle.getString("filefive") != null) {
                File fileFive = new File(bundle.getString("filefive"));
                fileArray[4] = fileFive;
            }
            frontImg.setImageBitmap(bitmapFront);
            backImg.setImageBitmap(bitmapBack);
            manFrontImg.setImageBitmap(bitmapManFront);
            manBackImg.setImageBitmap(bitmapManBack);
            bankImg.setImageBitmap(bitmapBank);

            confirmButotn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The string is the progress message shown while the task runs; the listener
                    // below receives the result.
                    ElecTransferTask photoTransferTask = new ElecTransferTask(mContext, "正在提交申请...", new BaseAsyncTask.AsyncTaskManagerListener() {
                        @Override
                        public void onLoadFinished(Context context, BaseAsyncTask.ResponseData data) {
                            // A null response or a null objectData ends the flow without any
                            // message.
                            if (data != null && data.objectData != null) {
                                // Only the code of QUERY_TOTAL_BILL_00 counts as success; every
                                // other code shows the server's message.
                                if (data.objectData.getCode().equals(ResponseVo.QUERY_TOTAL_BILL_00.getCode())) {
                                    createAlertDialog().show();
                                } else {
                                    Toast.makeText(mContext, data.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onLoadCanceled(Context context) {
                            // Cancelling the task leaves this screen.
                            goBack();
                        }
                    });
                    // The files must be set before execute, because execute starts the upload.
                    photoTransferTask.setFileArray(fileArray);
                    // The fourteen arguments are positional: account fields from ownData, then the
                    // holder's ID type code and number, account name, bank code, bank number, then
                    // the customer's name, ID type code, ID number, phone and email. Reordering
                    // them changes what the task sends. idcardManType is used only here and is
                    // never displayed.
                    photoTransferTask.execute(ownData.areaCode, ownData.commAddr, ownData.account, ownData.name, bankIDCardCodeArray[inputData.idcardManType], inputData.idcardManCode, inputData.accountName, bankCodeArray[inputData.bankName], inputData.bankNumber, inputData.customerName, bankIDCardCodeArray[inputData.idcardType], inputData.idcardTypeCode, inputData.phoneNumber, inputData.email);
                }
            });

            // The confirm button is enabled exactly while the agreement box is checked; its state
            // before the first change comes from the layout.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0,
                                             boolean arg1) {
                    if (arg1)
                        confirmButotn.setEnabled(true);
                    else
                        confirmButotn.setEnabled(false);
                }
            });
        }

        /**
         * Built on demand after a successful submit; OK starts Activity_Transact through the
         * hosting BaseActivity, so mContext must be a BaseActivity.
         */
        final AlertDialog createAlertDialog() {
            AlertDialog dialog = new AlertDialogBuilder(mContext)
                    .setMessage("您的过户信息已提交成功！")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((BaseActivity) mContext).startActivity(Activity_Transact.class, true);
                        }
                    }).create();
            return dialog;
        }
    }
}
