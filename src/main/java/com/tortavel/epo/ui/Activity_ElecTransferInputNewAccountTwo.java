/*
 * Collects up to five photos for an electronic transfer form and passes their saved file paths to
 * a confirmation screen. Tapping a slot's placeholder or thumbnail records the slot number in
 * whichOne and opens a shared dialog to pick from the gallery, take a camera shot, or preview the
 * stored photo. The picked image comes back through onActivityResult, is written as a JPEG under
 * the app's files directory by savePicture, has its path stored per slot by saveFilePath, and is
 * shown by setImgShow. whichOne is the state all these steps share, so it must still hold the
 * tapped slot when the result arrives. The confirm button checks which paths are set and forwards
 * them together with the incoming serialized form data.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.model.ElecTransferInputData;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.ImageZoomView;
import com.tortavel.epo.widget.SimpleZoomListener;
import com.tortavel.epo.widget.ZoomState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen host that shows the second photo-upload step as its only content fragment and sets the
 * title.
 */
public class Activity_ElecTransferInputNewAccountTwo extends BaseActivity {
	public static final String TAG = "Activity_ElecTransferInputNewAccountTwo";
	/** Photos are kept in this folder of the app's private files directory. */
	public static final String PIC_PATH = "image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The second argument is passed as false to the base activity's fragment setter; its
		// meaning lives in BaseActivity.
		setContentFragment(new Fragment_ChangeBankInputInfoTwo(), false);
		setTitle(R.string.transact3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	/**
	 * Fragment holding the five photo slots, the source dialog, the preview popup and the submit
	 * logic.
	 */
	public static class Fragment_ChangeBankInputInfoTwo extends BaseFragment implements View.OnClickListener{
		/**
		 * Saved JPEG paths for slots 1 to 5, indexed by whichOne; each stays null until
		 * savePicture succeeds for that slot.
		 */
		String fileOne,fileTwo,fileThree,fileFour,fileFive;
		RelativeLayout manFrontLayout;
		private RelativeLayout accountFrontLayout, bankLayout;
		private RelativeLayout manBackLayout; 
		private RelativeLayout accountBackLayout;
		
		private ImageView accountFrontShowImg, manFrontShowImg, bankShowImg;
		private ImageView manBackShowImg;
		
		private LinearLayout accountFrontShowLayout, manFrontShowLayout,
		bankShowLayout;
		
		
		private LinearLayout manBackShowLayout;
		private ImageView accountBackShowImg;
		private LinearLayout accountBackShowLayout;
		private ImageView newManSplitImg;
		private TextView newTitleLabel;
		private TextView newManLabel;
		private LinearLayout newManLayout;
		private CustomButton confirm;
		private AlertDialog dlg ;
		
		/**
		 * Dialog item order matters: the handler below treats index 0 as gallery, 1 as camera and
		 * 2 as preview.
		 */
		private CharSequence[] items = { "相册", "照相机", "预览" };
		
		private ZoomState mZoomState;
		private SimpleZoomListener mZoomListener;
		
		// 点击的是那个图片
		int whichOne = 1;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View v = inflater.inflate(R.layout.fragment_electransferinputnewaccount_two, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			newManLabel = (TextView) v.findViewById(R.id.new_man_picture_label);
			newManLayout = (LinearLayout) v.findViewById(R.id.new_man_picture_layout);
			newManSplitImg = (ImageView) v.findViewById(R.id.new_man_picture_split_img);
			newTitleLabel = (TextView) v.findViewById(R.id.new_title_label);
			confirm = (CustomButton) v.findViewById(R.id.electransfer_two_confirm_submit);
			accountFrontShowImg = (ImageView) v.findViewById(R.id.electransfer_idcard_front_img_show);
			accountBackShowImg = (ImageView) v.findViewById(R.id.electransfer_idcard_back_img_show);
			manFrontShowImg = (ImageView) v.findViewById(R.id.electransfer_man_front_img_show);
			manBackShowImg = (ImageView) v.findViewById(R.id.electransfer_man_back_img_show);
			bankShowImg = (ImageView) v.findViewById(R.id.electransfer_idcard_bank_img_show);
			accountFrontShowImg.setOnClickListener(this);
			accountBackShowImg.setOnClickListener(this);
			manFrontShowImg.setOnClickListener(this);
			manBackShowImg.setOnClickListener(this);
			bankShowImg.setOnClickListener(this);
			
			accountFrontLayout = (RelativeLayout) v.findViewById(R.id.idcard_front_layout);
			accountBackLayout = (RelativeLayout) v.findViewById(R.id.electransfer_idcard_back_layout);
			manFrontLayout = (RelativeLayout) v.findViewById(R.id.electransfer_man_front_layout);
			manBackLayout = (RelativeLayout) v.findViewById(R.id.electransfer_man_back_layout);
			bankLayout = (RelativeLayout) v.findViewById(R.id.electransfer_idcard_bank_layout);
			accountFrontLayout.setOnClickListener(this);
			accountBackLayout.setOnClickListener(this);
			manFrontLayout.setOnClickListener(this);
			manBackLayout.setOnClickListener(this);
			bankLayout.setOnClickListener(this);
			accountFrontShowLayout = (LinearLayout) v.findViewById(R.id.electransfer_idcard_front_img_show_layout);
			accountBackShowLayout = (LinearLayout) v.findViewById(R.id.electransfer_idcard_back_img_show_layout);
			manFrontShowLayout = (LinearLayout) v.findViewById(R.id.electransfer_man_front_img_show_layout);
			manBackShowLayout = (LinearLayout) v.findViewById(R.id.electransfer_man_back_img_show_layout);
			bankShowLayout = (LinearLayout) v.findViewById(R.id.electransfer_idcard_bank_img_show_layout);
			/**
			 * 创建“选择图片”对话框
			 */
			dlg = new AlertDialog.Builder(getBaseContext())
			.setTitle("选择照片")
			.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					//照相机
					if(item==1){
						// Request code 1 tells onActivityResult to read the Bitmap from the result
						// extras.
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						startActivityForResult(getImageByCamera, 1);
					}
					//相册
					else if(item == 0){
						// Request code 0 tells onActivityResult to read the chosen content URI as
						// a byte stream.
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
						getImage.setType("image/jpeg");
						startActivityForResult(getImage, 0);
					}
					else if(item == 2){
						Bitmap bitMap = null;
						// Preview uses the path saved for the current slot; a slot with no saved
						// path shows a toast and returns before any popup is built.
						switch (whichOne) {
						
						case  1:
							if(fileOne==null){
								Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
								return;
							}
							bitMap = BitmapFactory.decodeFile(fileOne);
							break;
						case 2:
							if(fileTwo==null){
								Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
								return;
							}
							bitMap = BitmapFactory.decodeFile(fileTwo);
							break;
						case 3:
							if(fileThree==null){
								Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
								return;
							}
							bitMap = BitmapFactory.decodeFile(fileThree);
							break;
						case 4:
							if(fileFour==null){
								Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
								return;
							}
							bitMap = BitmapFactory.decodeFile(fileFour);
							break;
						case 5:
							if(fileFive==null){
								Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
								return;
							}
							bitMap = BitmapFactory.decodeFile(fileFive);
							break;
						default:
							break;
						}
						// manFrontLayout only anchors the popup to this window; the popup is full
						// screen and centred whatever slot is previewed.
						PopupWindow popWindow = createStationListWindow(mContext, bitMap);
						popWindow.showAtLocation(manFrontLayout, Gravity.CENTER, 0, 0);
					}
				}
			})
			.create();
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Expects the launching intent to carry a "data" bundle whose "serializabletwo" entry
			// is an ElecTransferInputData with a non-null ischecked.
			final ElecTransferInputData inputData = (ElecTransferInputData) getIntent().getBundleExtra("data").getSerializable("serializabletwo");
			// When ischecked is "0" the title banner is shown and the views under newManLayout,
			// with their label and divider, are hidden.
			if ( inputData.ischecked.equals("0")) {
				newTitleLabel.setVisibility(View.VISIBLE);
				newTitleLabel.setBackgroundResource(R.drawable.bing_title);
				newManLabel.setVisibility(View.GONE);
				newManLayout.setVisibility(View.GONE);
				newManSplitImg.setVisibility(View.GONE);
			}
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With ischecked "0" only slots 3, 4 and 5 must have paths; otherwise all five
					// are required. Any missing one stops submission with a toast.
					if ( inputData.ischecked.equals("0")) {
						if (fileThree == null || fileFour == null || fileFive == null) {
							Toast.makeText(mContext, "请上传全部图片", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						if ((fileOne == null || fileTwo == null || fileThree == null || fileFour == null || fileFive == null)) {
							Toast.makeText(mContext, "请上传全部图片", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Forwards both serialized objects unchanged plus the five paths; with
					// ischecked "0", fileone and filetwo may be null here.
					Bundle b = new Bundle();
					b.putSerializable("serializable", getIntent().getBundleExtra("data").getSerializable("serializable"));
					b.putSerializable("serializabletwo", getIntent().getBundleExtra("data").getSerializable("serializabletwo"));

					b.putString("fileone", fileOne);
					b.putString("filetwo", fileTwo);
					b.putString("filethree", fileThree);
					b.putString("filefour", fileFour);
					b.putString("filefive", fileFive);
					getBaseActivity().startActivity(Activity_ElecTransferConfirmInfo.class, false, b);
				}
			});
		}

		@Override
		public void onClick(View v) {

			// The slot dialog opens only when external storage reports MEDIA_MOUNTED; otherwise
			// every tap just shows a toast.
			if (hasSdcard()) {
				// Each slot has two targets, its empty placeholder layout and its shown image, and
				// both map to the same slot number, so tapping a filled image reopens the dialog
				// to replace it.
				switch (v.getId()) {
				case R.id.idcard_front_layout:
					whichOne = 1;
					dlg.show();
					break;
				case R.id.electransfer_idcard_front_img_show:
					whichOne = 1;
					dlg.show();
					break;
				case R.id.electransfer_idcard_back_img_show:
					whichOne = 2;
					dlg.show();
					break;
				case R.id.electransfer_idcard_back_layout:
					whichOne = 2;
					dlg.show();
					break;
				case R.id.electransfer_man_front_img_show:
					whichOne = 3;
					dlg.show();
					break;
				case R.id.electransfer_man_front_layout:
					whichOne = 3;
					dlg.show();
					break;
				case R.id.electransfer_man_back_img_show:
					whichOne = 4;
					dlg.show();
					break;
				case R.id.electransfer_man_back_layout:
					whichOne = 4;
					dlg.show();
					break;
				case R.id.electransfer_idcard_bank_img_show:
					whichOne = 5;
					dlg.show();
					break;
				case R.id.electransfer_idcard_bank_layout:
					whichOne = 5;
					dlg.show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mContext, "sdcard不存在,不能选择照片", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Both branches leave the decoded image in myBitmap, which is then saved and shown for
			// the slot in whichOne.
			ContentResolver resolver = getContentResolver();
			Bitmap myBitmap = null;
			
			try {
				// A cancelled picker or camera returns null data; the slot's image and path then
				// stay as they were.
				if (data == null) {
					Toast.makeText(mContext, "没有选择照片", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri originalUri = data.getData();   // 获得图片的uri 
				if (requestCode == 0) {
					// The gallery branch loads the whole stream into memory and decodes it at a
					// quarter of the width and height via getPicFromBytes.
					byte[] mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
					myBitmap = getPicFromBytes(mContent, null);
				} else if (requestCode == 1) {
					/**相机获得图片*/
					myBitmap = (Bitmap) data.getExtras().get("data");
					// The camera branch above uses the Bitmap in the result's "data" extra, which
					// IMAGE_CAPTURE returns when no output location is given.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}
				/**把文件保存到固定的路径*/
				savePicture(myBitmap);
			} catch (Exception e) {
				// Read or decode errors show a toast and return before setImgShow, so the slot
				// keeps its previous display.
				System.out.println(e.getMessage());
				Toast.makeText(mContext, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// savePicture handles its own exceptions, so this runs even after a save failure; the
			// slot then shows the image while its path stays unchanged.
			setImgShow(myBitmap);
		}
		
		/**
		 * Hides the slot's placeholder layout and shows its image layout with the new bitmap; slot
		 * numbers outside 1 to 5 change nothing.
		 */
		private void setImgShow(Bitmap img) {
			switch (whichOne) {
			
			case  1:
				accountFrontLayout.setVisibility(View.GONE);
				accountFrontShowLayout.setVisibility(View.VISIBLE);
				accountFrontShowImg.setImageBitmap(img);
				break;
			case 2:
				accountBackLayout.setVisibility(View.GONE);
				accountBackShowLayout.setVisibility(View.VISIBLE);
				accountBackShowImg.setImageBitmap(img);
				break;
			case 3:
				manFrontLayout.setVisibility(View.GONE);
				manFrontShowLayout.setVisibility(View.VISIBLE);
				manFrontShowImg.setImageBitmap(img);
				break;
			case 4:
				manBackLayout.setVisibility(View.GONE);
				manBackShowLayout.setVisibility(View.VISIBLE);
				manBackShowImg.setImageBitmap(img);
				break;
			case 5:
				bankLayout.setVisibility(View.GONE);
				bankShowLayout.setVisibility(View.VISIBLE);
				bankShowImg.setImageBitmap(img);
				break;
			default:
				break;
			}
		}

		/**
		 * 设置文件路径
		 * @param path
		 */
		private void saveFilePath(String path){
			// Stores the path in the field for the current slot, replacing any earlier path for
			// it; the earlier file stays on disk.
			switch (whichOne) {
			
			case 1:
				fileOne = path;
				
				break;
			case 2:
				fileTwo = path;
				break;
			case 3:
				fileThree = path;
				break;
			case 4:
				fileFour = path;
				break;
			case 5:
				fileFive = path;
				break;
			default:
				break;
			}
		}
		/**
		 * 保存照片
		 */
		private void savePicture(Bitmap mBitmap){

			// Photos go to an "image" subfolder of internal app storage, created on first use.
			File file = new File(mContext.getFilesDir(), PIC_PATH);
			FileOutputStream fout = null;
			try {
				if(!file.exists()){
					file.mkdirs();
				}
				// The name is the local time to the second, then the slot number, e.g. a slot 3
				// photo ends in "_3.jpg"; two saves for one slot within the same second get the
				// same name and the later overwrites the earlier.
				String fileName = file.getPath() + "/" + DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + "_" + whichOne + ".jpg";
				fout = new FileOutputStream(fileName);
				// compress returns false rather than throwing on failure, so it is turned into an
				// IOException to reach the failure toast and skip recording the path.
				if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
					throw new IOException("compress failed");
				}
				fout.flush();
				// The path is recorded only after the JPEG has been fully written and flushed.
				saveFilePath(fileName);
				Toast.makeText(getApplicationContext(), "图片保存完毕，储存在epo目录下", Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.getMessage();
				Toast.makeText(getApplicationContext(), "图片保存失败，请重新选择", Toast.LENGTH_SHORT).show();
			} finally {
				// Closing runs in finally so the stream is released on success and failure alike;
				// close errors are ignored.
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		/**
		 * With caller options the bytes are decoded as given; with null options, the path used
		 * here, the image is always subsampled by 4. Null bytes yield null.
		 */
		public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts){
			Bitmap bp = null;
			if(bytes !=null){
				if (opts != null) {
					bp = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length,opts);
				} else {
					BitmapFactory.Options options=new BitmapFactory.Options(); 
					// The bounds-only pass fills the options' outWidth and outHeight and returns
					// no bitmap; those values are not used for the sample size.
					options.inJustDecodeBounds = true;
					bp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length,options);
					options.inJustDecodeBounds = false;
					//宽高各缩小为四分之一
					options.inSampleSize = 4;
					// inSampleSize 4 decodes every fourth pixel each way, so a 4000 by 3000 photo
					// becomes 1000 by 750, one sixteenth of the pixels.
					bp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length,options);
				}
			}
			return bp;
		}

		/**
		 * Reads the stream to its end into one array and closes it, so the caller's stream cannot
		 * be reused; an empty stream yields an empty array.
		 */
		public byte[] readStream(InputStream inStream) throws Exception{
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			// Copies up to 1024 bytes per read; a 2500-byte stream takes reads of 1024, 1024 and
			// 452 bytes, then -1 ends the loop.
			while((len=inStream.read(buffer))!=-1){
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
		}

		//图片显示弹出窗口
		final PopupWindow createStationListWindow(Context cx, Bitmap bitmap) {
			// Builds a full-screen, focusable popup that shows the bitmap in a pinch-zoom view and
			// closes on outside touches.
			PopupWindow mMenuPopupWindow = new PopupWindow(cx);
			View linearLayout = LayoutInflater.from(cx).inflate(R.layout.preview_pic_popwindow, null);
			linearLayout.getBackground().setAlpha(240);
			ImageZoomView preImg = (ImageZoomView) linearLayout.findViewById(R.id.pre_img);
			preImg.setImage(bitmap);
			// Each call makes a new ZoomState and listener and stores them in the fields, so
			// resetZoomState acts on the popup just built.
			mZoomState = new ZoomState();
			preImg.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();

			mZoomListener.setZoomState(mZoomState);
			preImg.setOnTouchListener(mZoomListener);
			// Must run after the state is attached to the view and listener so the new image opens
			// centred at 1x.
			resetZoomState();
			mMenuPopupWindow.setContentView(linearLayout);
			mMenuPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mMenuPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A fully transparent background; the inflated layout's own background was set above
			// to alpha 240 of 255.
			ColorDrawable cd = new ColorDrawable(0x0000000); 
			mMenuPopupWindow.setBackgroundDrawable(cd);
			mMenuPopupWindow.setFocusable(true);
			mMenuPopupWindow.setTouchable(true);
			mMenuPopupWindow.setOutsideTouchable(true);
			mMenuPopupWindow.setAnimationStyle(R.style.preview_popwindow);
			return mMenuPopupWindow;
		}

		/**
		 * Centres the pan at 0.5 on both axes, sets zoom to 1 and notifies observers so the
		 * attached view redraws with these values.
		 */
		private void resetZoomState() { 
			mZoomState.setPanX(0.5f); 
			mZoomState.setPanY(0.5f); 
			mZoomState.setZoom(1f); 
			mZoomState.notifyObservers(); 
		} 
	}

	// SDCARD
	public static boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts; read-only or missing storage returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes a file, or a directory with everything under it by recursing into each entry first;
	 * a path that does not exist only logs a debug message.
	 */
	public static void deletePicFile(File file) {
		if (file.exists()) { // 判断文件是否存在    
			if (file.isFile()) { // 判断是否是文件  
				file.delete(); // 删除文件       
			} else if (file.isDirectory()) { // 否则如果它是一个目录     
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];     
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件       
					deletePicFile(files[i]); // 把每个文件用这个方法进行迭代    
				}   
			}   
			// Runs after a directory's contents are removed, because a directory that still has
			// entries is not deleted.
			file.delete();  
		} else { 
			Log.d(TAG, "文件不存在！");  
		}
	}
}
