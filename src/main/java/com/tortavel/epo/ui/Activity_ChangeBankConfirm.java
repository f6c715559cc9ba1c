/*
 * Shows the old and new bank account details for a change of the linked bank account, and submits
 * the change with three images once the user ticks the agreement. onCreateView reads the starting
 * intent's "data" bundle: the old account as a serialized ContractPayBill, the new holder name and
 * account number, list indices for the bank and ID type, and optional paths to three images.
 * onViewCreated fills the views, decodes the images, builds the File array and wires up the
 * checkbox, the agreement link and the confirm button. Confirming runs ChangeBankAccountTask and,
 * on success, opens Activity_Transact. onDestroy recycles the decoded bitmaps.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.ChangeBankAccountTask;
import com.tortavel.epo.widget.CustomButton;

import java.io.File;

/**
 * 更换银代账户
 */
public class Activity_ChangeBankConfirm extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentFragment(new Fragment_ChangeBankConfirm(), false);
		setTitle(R.string.transact7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_ChangeBankConfirm extends BaseFragment {

		CustomButton confirmButotn;
		private TextView oldAccountName;
		private TextView oldBankL;
		private TextView oldBankN;
		private TextView newAccountName;
		private TextView newBankL;
		private TextView newBankN;
		private TextView newIDCardType;
		private TextView newIDCardNumber;
		private TextView protocol;
		private CheckBox agreement;
		private ImageView confirmFrontImg;
		private ImageView confirmBackImg;
		private ImageView confirmBankImg;

		Bundle bundle;

		/**
		 * Each display array runs parallel to its code array: one index picks both the label shown
		 * on screen and the code sent to the server. The indices in the bundle must therefore be
		 * valid for both arrays.
		 */
		private String[] bankTypeArray;
		private String[] bankIDCardArray;

		// 文件
		File[] fileArray = new File[3];
		String[] bankTypeCodeArray;
		String[] bankIDCardCodeArray;
		/**
		 * The decoded bitmaps are kept in fields so that onDestroy can recycle them.
		 */
		private Bitmap bitmapFront;
		private Bitmap bitmapBack;
		private Bitmap bitmapBank;

		/**
		 * The old account's name, bank, bankAccount and account values all go into the submission.
		 */
		ContractPayBill oldAccountData;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_changebankconfirm,
					null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			bankTypeArray = getResources().getStringArray(R.array.sel_bank);
			bankTypeCodeArray = getResources().getStringArray(
					R.array.sel_bank_code);
			bankIDCardArray = getResources().getStringArray(R.array.sel_id_type);
			bankIDCardCodeArray = getResources().getStringArray(
					R.array.sel_id_type_code);

			protocol = (TextView) view.findViewById(R.id.argeeprotocol);
			agreement = (CheckBox) view
					.findViewById(R.id.changebank_conifrm_agreement);
			confirmButotn = (CustomButton) view
					.findViewById(R.id.changebank_confirm_button);

			oldAccountName = (TextView) view.findViewById(R.id.old_accountname);
			oldBankL = (TextView) view.findViewById(R.id.old_bankl);
			oldBankN = (TextView) view.findViewById(R.id.old_bankn);
			newAccountName = (TextView) view.findViewById(R.id.new_accountname);
			newBankL = (TextView) view.findViewById(R.id.new_bankl);
			newBankN = (TextView) view.findViewById(R.id.new_bankn);
			newIDCardType = (TextView) view.findViewById(R.id.new_idcardtype);
			newIDCardNumber = (TextView) view
					.findViewById(R.id.new_idcardnumber);
			confirmFrontImg = (ImageView) view.findViewById(R.id.confirm_front);
			confirmBackImg = (ImageView) view.findViewById(R.id.confirm_back);
			confirmBankImg = (ImageView) view.findViewById(R.id.confirm_bank);

			// 获取传递过来的银行账户信息
			bundle = this.getIntent().getBundleExtra("data");
			// A missing "data" bundle throws here. A missing "serializable" entry leaves
			// oldAccountData null, which then fails at the first field read in onViewCreated.
			oldAccountData = (ContractPayBill) bundle
					.getSerializable("serializable");

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			agreement
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The confirm button's enabled state follows the checkbox, so the user
							// can submit only while the agreement is ticked.
							if (isChecked) {
								confirmButotn.setEnabled(true);
							} else {
								confirmButotn.setEnabled(false);
							}

						}
					});

			oldAccountName.setText(oldAccountData.name);
			oldBankL.setText(oldAccountData.bank);
			oldBankN.setText(oldAccountData.bankAccount);
			newAccountName.setText(bundle.getString("accountname"));
			// bankcode and idcardtype are array indices, not codes. For example, bankcode 2 shows
			// the third entry of sel_bank. An index outside the array throws
			// ArrayIndexOutOfBoundsException.
			newBankL.setText(bankTypeArray[bundle.getInt("bankcode")]);
			newBankN.setText(bundle.getString("banknumber"));
			newIDCardType.setText(bankIDCardArray[bundle.getInt("idcardtype")]);
			newIDCardNumber.setText(bundle.getString("idcardnumber"));

			// A missing or null path stays as an empty string. decodeFile then returns null for it
			// and that ImageView shows nothing, but a File with an empty path still fills its slot
			// in fileArray.
			String fileone = "";
			String filetwo = "";
			String filethree = "";
			if (bundle.containsKey("fileone")
					&& bundle.getString("fileone") != null) {
				fileone = bundle.getString("fileone");
			}
			if (bundle.containsKey("filetwo")
					&& bundle.getString("filetwo") != null) {
				filetwo = bundle.getString("filetwo");
			}
			if (bundle.containsKey("filethree")
					&& bundle.getString("filethree") != null) {
				filethree = bundle.getString("filethree");
			}
			bitmapFront = BitmapFactory.decodeFile(fileone);
			bitmapBack = BitmapFactory.decodeFile(filetwo);
			bitmapBank = BitmapFactory.decodeFile(filethree);

			// fileArray keeps a fixed order of front image, back image and bank image, and the
			// whole array is handed to the task.
			File fileOne = new File(fileone);
			fileArray[0] = fileOne;

			File fileTwo = new File(filetwo);
			fileArray[1] = fileTwo;

			File fileThree = new File(filethree);
			fileArray[2] = fileThree;

			confirmFrontImg.setImageBitmap(bitmapFront);
			confirmBackImg.setImageBitmap(bitmapBack);
			confirmBankImg.setImageBitmap(bitmapBank);

			protocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm"));
					getBaseActivity().startActivity(it);
				}
			});

			agreement
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								confirmButotn.setEnabled(true);
							} else {
								confirmButotn.setEnabled(false);
							}

						}
					});

			confirmButotn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseAsyncTask.AsyncTaskManagerListener listener = new BaseAsyncTask.AsyncTaskManagerListener() {

						@Override
						public void onLoadFinished(Context context,
								BaseAsyncTask.ResponseData result) {

							if (result != null && result.objectData != null) {
								// Success means the code equals the code of
								// ResponseVo.QUERY_TOTAL_BILL_00. Both outcomes toast the server
								// message, but only success moves on to Activity_Transact, through
								// BaseActivity.startActivity with argument 1.
								if (result.objectData.getCode().equals(
										ResponseVo.QUERY_TOTAL_BILL_00
												.getCode())) {
									Toast.makeText(mContext,
											result.objectData.getMsg(),
											Toast.LENGTH_SHORT).show();
									((BaseActivity) mContext).startActivity(
											Activity_Transact.class, 1);

								} else {
									Toast.makeText(mContext,
											result.objectData.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, R.string.unknow_error,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadCanceled(Context context) {
						}

					};

					ChangeBankAccountTask cbank = new ChangeBankAccountTask(
							mContext, "正在提交申请...", listener);
					// The image files are attached to the task before execute is called.
					cbank.setFileArray(fileArray);
					// The nine arguments go in this order: ID type code, ID number, old name, old
					// bank, old account number, new holder name, new bank code, new account
					// number, and the old record's account field. The bank and ID type indices
					// from the bundle are turned into codes through the parallel code arrays.
					cbank.execute(bankIDCardCodeArray[bundle
							.getInt("idcardtype")], bundle
							.getString("idcardnumber"), oldAccountData.name,
							oldAccountData.bank, oldAccountData.bankAccount,
							bundle.getString("accountname"),
							bankTypeCodeArray[bundle.getInt("bankcode")],
							bundle.getString("banknumber"),
							oldAccountData.account);

				}
			});
		};

		/**
		 * Decodes a bitmap from a byte array and returns null for null input. Options passed by
		 * the caller are used as given. Without them, a bounds-only pass runs first, then a full
		 * decode with inSampleSize 4 shrinks each side by four. A 2000x1600 image therefore
		 * becomes 500x400 and needs about a sixteenth of the pixel memory.
		 */
		public Bitmap getPicFromBytes(byte[] bytes,
				BitmapFactory.Options opts) {
			Bitmap bitmap;
			if (bytes != null) {
				if (opts != null) {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length, opts);
				} else {
					BitmapFactory.Options opts2 = new BitmapFactory.Options();
					opts2.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts2);
					opts2.inJustDecodeBounds = false;
					opts2.inSampleSize = 4;
					bitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length, opts2);
				}
			} else {
				bitmap = null;
			}
			return bitmap;
		}
		
		@Override
		public void onDestroy() {
			// A bitmap is null when its path could not be decoded, hence the null checks.
			// Recycling frees the pixel memory before super.onDestroy runs, without waiting for
			// garbage collection.
			if (bitmapFront != null && !bitmapFront.isRecycled()) {
				bitmapFront.recycle();
			}
			if (bitmapBack != null && !bitmapBack.isRecycled()) {
				bitmapBack.recycle();
			}
			if (bitmapBank != null && !bitmapBank.isRecycled()) {
				bitmapBank.recycle();
			}
			super.onDestroy();
		}
	}
}
