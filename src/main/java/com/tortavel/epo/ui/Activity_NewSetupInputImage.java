/*
 * Lets the user attach one photo, taken with the camera or picked as a JPEG from a gallery, before
 * going on to Activity_NewSetupInputInfo. The activity only hosts the inner fragment and offers
 * static helpers for storage checks and deletion. In the fragment, a tap on the photo area checks
 * storage, sets whichOne and opens a three-item dialog. The chosen image comes back in
 * onActivityResult, is written as a JPEG under the private "image" folder by savePicture, and is
 * shown in place. The saved path in fileOne feeds both the zoomable preview popup and the confirm
 * button, which passes it on in a Bundle.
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
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.ImageZoomView;
import com.tortavel.epo.widget.SimpleZoomListener;
import com.tortavel.epo.widget.ZoomState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class Activity_NewSetupInputImage extends BaseActivity{
	public static final String TAG = "Activity_ElecTransferInputNewAccountTwo"; 
	/** Photos are kept in this folder of the app's private files directory. */
	public static final String PIC_PATH = "image";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false flag goes to BaseActivity.setContentFragment, so all of the screen's behaviour
		// lives in the fragment below.
		setContentFragment(new Fragment_ChangeBankInputInfoTwo(), false);
		setTitle(R.string.transact2);
	}
	
	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 检查sd*/
	public static boolean hasSdcard(){
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as present; read-only or shared states return false.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 删除图片文件
	 */
	public static void deletePicFile(File file){  
        // Directories are emptied depth-first before the final delete, because File.delete does
        // not remove a directory that still holds entries.
        if(file.exists()){  
            if(file.isFile()){  
                file.delete();  
            }else if(file.isDirectory()){  
                File files[] = file.listFiles();  
                for(int i=0;i<files.length;i++){  
                    deletePicFile(files[i]);  
                }  
            }  
            file.delete();  
        }else{  
            Log.d(TAG, "文件不存在！");  
        }  
    } 
	
	public static class Fragment_ChangeBankInputInfoTwo extends BaseFragment implements View.OnClickListener{
		private CustomButton confirm;
		private TextView newManLabel;
		private LinearLayout newManLayout;
		/** 存折正面图片 以及布局*/
		private ImageView accountFrontShowImg;
		RelativeLayout accountFrontLayout;
		private LinearLayout accountFrontShowLayout;
		
		/**
		 * Dialog item indexes matter: 0 opens the gallery, 1 the camera and 2 the preview,
		 * matching the branches in onCreateView.
		 */
		private CharSequence[] items = { "相册", "照相机", "预览" };
		private AlertDialog dlg;
		/** 保存拍摄的图片文件路径 */
		String fileOne;
		/** 默认是存折正面的图片*/
		int whichOne = 1;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.new_setupinput_image, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			confirm = (CustomButton) view.findViewById(R.id.electransfer_two_confirm_submit);
			newManLabel = (TextView) view.findViewById(R.id.new_man_picture_label);
			newManLayout = (LinearLayout) view.findViewById(R.id.new_man_picture_layout);
			
			accountFrontShowImg = (ImageView) view.findViewById(R.id.electransfer_idcard_front_img_show);
			accountFrontShowImg.setOnClickListener(this);
			accountFrontLayout = (RelativeLayout) view.findViewById(R.id.idcard_front_layout);
			accountFrontLayout.setOnClickListener(this);
			accountFrontShowLayout = (LinearLayout) view.findViewById(R.id.electransfer_idcard_front_img_show_layout);
			
			// The dialog is built once per view creation and reused on every tap. Request codes 0
			// and 1 are how onActivityResult tells gallery results from camera results.
			dlg = new AlertDialog.Builder(getBaseContext()).setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 1) {
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								startActivityForResult(getImageByCamera, 1);
							} else if (item == 0) {
								Intent getImage = new Intent(
										"android.intent.action.GET_CONTENT");
								getImage.addCategory(Intent.CATEGORY_OPENABLE);
								getImage.setType("image/jpeg");
								startActivityForResult(getImage, 0);
							}else if (item == 2){
								// Only slot 1 is handled, so the preview always decodes the file
								// last saved for that slot.
								String filePath = "";
								switch (whichOne) {
								case 1:
									if (fileOne == null) {
										Toast.makeText(mContext,"您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
										return;
									}
									filePath = fileOne;
									break;
								}
								
								Bitmap bitMap = BitmapFactory
										.decodeFile(filePath);
								// The popup is anchored to accountFrontLayout only to get a window
								// token; Gravity.CENTER places it in the middle of the screen.
								createStationListWindow(mContext, bitMap).showAtLocation(accountFrontLayout, Gravity.CENTER, 0, 0);
							}

					}}).create();
			
			return view;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The next screen receives a file path rather than a bitmap, so the photo must
					// already be saved on disk at this point.
					if(fileOne == null){
						Toast.makeText(mContext, "请上传图片", Toast.LENGTH_SHORT).show();
						return ;
					}else {
						Bundle bundle = new Bundle();
						bundle.putString(Activity_NewSetupInputInfo.FILE, fileOne);
						getBaseActivity().startActivity(Activity_NewSetupInputInfo.class, false, bundle);
					}
				}
			});
		}
		
		@Override
		public void onClick(View v) {
			// Every click checks for mounted storage first.
			if(!hasSdcard()){
				Toast.makeText(mContext, "sdcard不存在,不能选择照片", Toast.LENGTH_SHORT).show();
			}else {
				// Both the empty placeholder and the shown image reopen the same dialog, so a
				// chosen photo can be replaced later.
				switch (v.getId()) {
				case R.id.idcard_front_layout:
					whichOne = 1;
					dlg.show();
					break;
				case R.id.electransfer_idcard_front_img_show:
					whichOne = 1;
					dlg.show();
					break;
				}
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			ContentResolver resolver = getContentResolver();
			Bitmap myBitmap = null;
			try {
				// A cancelled picker or camera usually returns null data; this returns before
				// setImgShow, so any earlier image stays on screen.
				if(null == data){
					Toast.makeText(mContext, "没有选择照片", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri originalUri = data.getData(); // 获得图片的uri
				if (requestCode == 0) // 相册
				{
					// Gallery images are read fully into memory and then decoded at quarter width
					// and height by getPicFromBytes.
					byte[] mContent = readStream(resolver
							.openInputStream(Uri.parse(originalUri.toString())));
					myBitmap = getPicFromBytes(mContent, null);// 显得到bitmap图片，预览的图
				}else if (requestCode == 1) { // 照相
					Bundle bundle = data.getExtras();
					// The camera's "data" extra holds only a small thumbnail bitmap, and that
					// thumbnail is what gets saved and shown.
					myBitmap = (Bitmap) bundle.get("data");// 显得到bitmap图片，预览的图
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}
				savePicture(myBitmap);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			// Runs even after a caught exception, with whatever bitmap was decoded before the
			// failure, possibly null.
			setImgShow(myBitmap);
		}
		/**
		 * 大图展示layout
		 */
		private void setImgShow(Bitmap img) {
			switch (whichOne) {
			case 1:
				// The placeholder layout is hidden and the image layout shown, so the two views
				// swap places once a photo exists.
				accountFrontLayout.setVisibility(View.GONE);
				accountFrontShowLayout.setVisibility(View.VISIBLE);
				accountFrontShowImg.setImageBitmap(img);
				break;
			}
		};
		/**
		 * 保存文件路径
		 * @param path
		 */
		private void saveFilePath(String path){
			switch (whichOne) {
			case 1:
				fileOne = path;
				break;
			}
		}
		/**
		 * 照片保存在本地
		 * @param mBitmap
		 */
		private void savePicture(Bitmap mBitmap) {
			// Uses the app's private files directory, which works whether or not external storage
			// is mounted.
			File file = new File(mContext.getFilesDir(), PIC_PATH);
			try {
				if (!file.exists()) {
					file.mkdirs();// 创建image目录
				}
				/** 以拍摄时间命名对应的图片名称*/
				String picName = file.getPath() + "/" + DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				FileOutputStream os = new FileOutputStream(picName);
				boolean saved;
				try {
					// The stream is closed in finally, even if compress or flush throws. Quality
					// 100 keeps the most detail JPEG allows.
					saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					//flushes the FileOutputStream
					os.flush();
				} finally {
					os.close();
				}
				/** 保存文件路径*/
				if (saved) {
					saveFilePath(picName);
					Toast.makeText(getApplicationContext(),
							"图片保存完毕，储存在epo目录下", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
		
		/*将byte[]转换成bitmap*/
		public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
			Bitmap bitmap = null;
			// Null input returns null. With caller options, those are used as given.
			if (bytes != null) {
				if (opts != null) {
					bitmap = BitmapFactory
							.decodeByteArray(bytes, 0, bytes.length, opts);
				} else {
					BitmapFactory.Options localOptions = new BitmapFactory.Options();
					// This first pass only reads the image size into localOptions and returns no
					// bitmap; its result is not used further.
					localOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
							localOptions);
					localOptions.inJustDecodeBounds = false;
					// inSampleSize 4 decodes, for example, a 4000x3000 image as 1000x750, one
					// sixteenth of the pixels.
					localOptions.inSampleSize = 4; // 图片长宽各缩小为四分之一
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
							localOptions);
				}

			}
			return bitmap;
		}
		/**
		 * 读取输入流的全部字节
		 * @param inStream
		 * @return
		 * @throws Exception
		 */
		public byte[] readStream(InputStream inStream) throws Exception {
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Reads 1024-byte chunks until end of stream, so the whole content ends up in memory.
			// Both streams are closed before returning.
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
		}
		
		/**
		 * Replaced each time a preview popup is created, so they always refer to the most recent
		 * popup.
		 */
		private ZoomState mZoomState;
		private SimpleZoomListener mZoomListener;
		/**
		 * 生成图片预览的PopupWindow
		 * 
		 * @return
		 */
		final PopupWindow createStationListWindow(Context context, Bitmap bitmap) {
			final PopupWindow popupWindow = new PopupWindow(context);
			View preView = LayoutInflater.from(context).inflate(R.layout.preview_pic_popwindow, null);
			// Sets the background to alpha 240 out of 255, leaving it nearly opaque.
			preView.getBackground().setAlpha(240);
			ImageZoomView preImg = (ImageZoomView) preView.findViewById(R.id.pre_img);
			preImg.setImage(bitmap);
			mZoomState = new ZoomState();  
	        preImg.setZoomState(mZoomState);  
	        mZoomListener = new SimpleZoomListener();  
	        // The view and the touch listener share one ZoomState, so gestures the listener
	        // handles change what the view draws.
	        mZoomListener.setZoomState(mZoomState);  
	        preImg.setOnTouchListener(mZoomListener); 
	        resetZoomState(); 
			popupWindow.setContentView(preView);
			popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

			
			// A fully transparent background drawable, together with outside-touchable, lets a tap
			// outside the popup close it.
			ColorDrawable cd = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(cd);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true); // 设置popupwindow可点击
			popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击

			popupWindow.setAnimationStyle(R.style.preview_popwindow);

			return popupWindow;
		}
		
		private void resetZoomState() {
	        // Every preview opens with the same starting pan of 0.11 on both axes and zoom 1.
	        // notifyObservers passes these values on to whatever is observing the state.
	        mZoomState.setPanX(0.11f);
	        mZoomState.setPanY(0.11f);
	        mZoomState.setZoom(1f);
	        mZoomState.notifyObservers();
	    }
	}
}
