/*
 * Collects three photos (ID front, ID back, bank info), stores each as a JPEG in the app's private
 * files and forwards them with the previous screen's fields. Tapping a slot sets whichOne (1 to 3)
 * and opens one shared dialog. That dialog starts the gallery or camera, or previews the slot's
 * saved file. onActivityResult decodes the returned image, and savePicture writes it and records
 * its path under the current whichOne. setImgShow then shows it in that same slot, so whichOne
 * must not change between the tap and the result. The submit button proceeds only when all three
 * paths are set. rotateBitmap is a separate static helper that turns a bitmap upright from its
 * file's EXIF orientation.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class Activity_ChangeBankInputInfoTwo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ChangeBankInputInfoTwo(),false);
		setTitle(R.string.transact7);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	/**
	 * 方法描述：按照EXIF中的方向信息旋转图片
	 * @param imgpath 图片路径
	 * @param bm 原图
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(String imgpath, Bitmap bm) {
		// If the EXIF data cannot be read, degree stays 0 and no rotation happens. Only the 90,
		// 180 and 270 tags rotate; any other value, including 0 when the tag is missing, leaves
		// the image as is.
		int degree = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(imgpath);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			// The rotation builds a new bitmap. At 90 or 270 degrees width and height swap, so
			// 640x480 becomes 480x640.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		// With degree 0 the same bitmap object passed in is returned.
		return bm;
	}
	
	public static class Fragment_ChangeBankInputInfoTwo extends BaseFragment implements View.OnClickListener{
		
		private CustomButton mNextStep;
		private TextView remoteInfo;
		
		
		 /**
		  * The dialog handler acts on positions 0, 1 and 2 as gallery, camera and preview, so
		  * reordering these labels changes what each choice does.
		  */
		 private CharSequence[] items = {"相册", "照相机", "预览"};
		 
		 private ImageView frontImgShow, backImgShow, bankImgShow;

		    /**
		     * Besides showing the front photo, this layout is the anchor view the preview popup is
		     * shown against.
		     */
		    LinearLayout frontShowLayout;
		    private LinearLayout backShowLayout, bankShowLayout;
		    
		    private RelativeLayout frontLayout, backLayout, bankLayout;
		    
		    private AlertDialog dlg;
		    
		    /**
		     * Both zoom objects are replaced each time a preview popup is built.
		     */
		    private SimpleZoomListener mZoomListener;
		    private ZoomState mZoomState;	
		    
		    
		  //判断是点击了哪张图片
		    int whichOne = 1;
		    
		    //存储相片的路径
		    String fileOne,fileTwo,fileThree;
		 
		 @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		        super.onCreateView(inflater, container,savedInstanceState);
		        View view  = inflater.inflate(R.layout.fragment_changebankinputinfotwo, null);
				view.setLayoutParams(new LinearLayout.LayoutParams(
	                    ViewGroup.LayoutParams.FILL_PARENT,
	                    ViewGroup.LayoutParams.FILL_PARENT));
				mNextStep=(CustomButton) view.findViewById(R.id.changebank_two_confirm_submit);
				
				//图片操作的layout
				frontLayout = (RelativeLayout) view.findViewById(R.id.idcard_front_layout);
				backLayout = (RelativeLayout) view.findViewById(R.id.idcard_back_layout);
				bankLayout = (RelativeLayout) view.findViewById(R.id.idcard_bank_layout);
			    
				//显示相片的layout
				frontShowLayout = (LinearLayout) view.findViewById(R.id.idcard_front_img_show_layout);
				backShowLayout = (LinearLayout) view.findViewById(R.id.idcard_back_img_show_layout);
				bankShowLayout = (LinearLayout) view.findViewById(R.id.idcard_bank_img_show_layout);
			    
				//显示的相片
				frontImgShow = (ImageView) view.findViewById(R.id.idcard_front_img_show);
				backImgShow = (ImageView) view.findViewById(R.id.idcard_back_img_show);
				bankImgShow = (ImageView) view.findViewById(R.id.idcard_bank_img_show);
				
					// The dialog is built once and reused for all three slots; which slot it
					// serves is read from whichOne when an item is clicked.
					AlertDialog.Builder builder = new AlertDialog.Builder(getBaseContext())
					.setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int item) {
							if(item == 0){//相册
								Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
			                    getImage.addCategory(Intent.CATEGORY_OPENABLE);
			                    getImage.setType("image/*");
			                    // Request codes 0 and 1 select the gallery and camera branches in
			                    // onActivityResult.
			                    startActivityForResult(getImage, 0);
			                    
							}else if(item == 1){ //照相机
								Intent getImageByCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
			                    startActivityForResult(getImageByCamera, 1);
			                    
							}else if(item == 2){ //预览
								//预览图片前先判断是否在选择了图片，如果没有就先提示
								String filePath = "";
								//预览大图
								switch (whichOne) {
								//正面
								case 1:
									// Each case stops with a toast when its slot has no saved path
									// yet, so nothing is decoded or shown.
									if(fileOne == null){
										Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
										return;
									}else{
										filePath = fileOne;
									}
									break;
								//反面
								case 2:
									if(fileTwo == null){
										Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
										return;
									}else{
										filePath = fileTwo;
									}
									break;
								//信息
								case 3:
									if(fileThree == null){
										Toast.makeText(mContext, "您还没有选择照片，无法进行预览", Toast.LENGTH_SHORT).show();
										return;
									}else{
										filePath = fileThree;
									}
									break;
								}
								// The saved file is decoded at full size, with no sampling, for
								// the zoomable preview.
								Bitmap bitMap = BitmapFactory.decodeFile(filePath);
								
								PopupWindow stationList=createStationListWindow(mContext,bitMap);
								// The anchor only supplies the window to attach to; the popup is
								// centered with no offset.
								stationList.showAtLocation(frontShowLayout,Gravity.CENTER, 0, 0);
								
							}
							
						}
				    });  				    
				    dlg = builder.create();
			   
		        return view;
		    }

			@Override
			public void onViewCreated(View view, Bundle savedInstanceState) {
				super.onViewCreated(view, savedInstanceState);
				
				
				// The placeholder layout and the image view of each slot open the same dialog, so
				// a filled slot can still be replaced or previewed.
				frontLayout.setOnClickListener(this);
				backLayout.setOnClickListener(this);
				bankLayout.setOnClickListener(this);
				
				frontImgShow.setOnClickListener(this);
				backImgShow.setOnClickListener(this);
				bankImgShow.setOnClickListener(this);

				mNextStep.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						/**
						 * 图片路径都不为空
						 */
						if(fileOne != null && fileTwo != null && fileThree != null){
							// The earlier screen's fields are re-read from the incoming "data"
							// bundle and copied unchanged; only the three file paths are added.
							Bundle bundle=new Bundle();
							//客户信息
							bundle.putSerializable("serializable", getIntent().getBundleExtra("data").getSerializable("serializable"));
							//开户银行信息
							bundle.putString("accountname", getIntent().getBundleExtra("data").getString("accountname"));
							bundle.putInt("bankcode", getIntent().getBundleExtra("data").getInt("bankcode"));
							bundle.putString("banknumber", getIntent().getBundleExtra("data").getString("banknumber"));
							bundle.putInt("idcardtype", getIntent().getBundleExtra("data").getInt("idcardtype"));
							bundle.putString("idcardnumber", getIntent().getBundleExtra("data").getString("idcardnumber"));
							//文件路径
							bundle.putString("fileone", fileOne);
							bundle.putString("filetwo", fileTwo);
							bundle.putString("filethree", fileThree);
							getBaseActivity().startActivity(Activity_ChangeBankConfirm.class, bundle);
						}else{
							// If any one of the three paths is null, submission stops here.
							Toast.makeText(mContext, "请上传全部图片", Toast.LENGTH_SHORT).show();
						}
					}
					
				});
				
			}
			
			@Override
			public void onClick(View v) {
				// 判断点击了哪张图片
				switch (v.getId()) {
				// IDs map to slots: front is 1, back is 2, bank info is 3. That number drives
				// saving and display when the result comes back.
				case R.id.idcard_front_img_show:
					whichOne = 1;
					dlg.show();
					break;

				case R.id.idcard_front_layout:
					whichOne = 1;
					dlg.show();
					break;

				case R.id.idcard_back_img_show:
					whichOne = 2;
					dlg.show();
					break;
					
				case R.id.idcard_back_layout:
					whichOne = 2;
					dlg.show();
					break;
					
				case R.id.idcard_bank_img_show:
					whichOne = 3;
					dlg.show();
					break;
					
				case R.id.idcard_bank_layout:
					whichOne = 3;
					dlg.show();
					break;
				}
			}
		    
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
		        ContentResolver resolver = getContentResolver();  
		        Bitmap myBitmap = null;
				try {
					// A null result intent gives a toast and returns before anything is saved or
					// shown.
					if (data == null) {
						Toast.makeText(mContext, "没有选择照片", Toast.LENGTH_SHORT).show();
						return;
					}else{
						//拿到返回的图片数据,并转换成bitmap格式
						Uri originalUri = data.getData();  
						
						if (requestCode == 0){
						    // The whole gallery stream is read into memory and then decoded at
						    // half size by getPicFromBytes.
						    byte[] mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
						    
						   myBitmap = getPicFromBytes(mContent, null);
						}else if(requestCode == 1){
							// The camera branch takes the bitmap returned under the "data" extra
							// and doubles it with big.
							myBitmap = (Bitmap) data.getExtras().get("data"); 
							ByteArrayOutputStream baos = new ByteArrayOutputStream();  
							myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
							myBitmap = big(myBitmap);
						}

						//保存图片的逻辑
					    savePicture(myBitmap);
					}
				} catch (Exception e) {
					// Any read or save failure is printed and reported, and the slot keeps its
					// current state.
					System.out.println(e.getMessage());
					Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
					return;
				} 
		        
		        //将图片显示在界面上
		        setImgShow(myBitmap);
			}
		    
		    /**
		     * 方法描述：显示相应被点击的图片
		     * @param img
		     */
		    private void setImgShow(Bitmap img){
		    	// Hides the slot's placeholder and shows the image view in its place; a value
		    	// outside 1 to 3 changes nothing.
		    	switch (whichOne) {
				case 1:
					frontLayout.setVisibility(View.GONE);
					frontShowLayout.setVisibility(View.VISIBLE);
					frontImgShow.setImageBitmap(img);
					break;
					
				case 2:
					backLayout.setVisibility(View.GONE);
					backShowLayout.setVisibility(View.VISIBLE);
					backImgShow.setImageBitmap(img);
					break;
					
				case 3:
					bankLayout.setVisibility(View.GONE);
					bankShowLayout.setVisibility(View.VISIBLE);
					bankImgShow.setImageBitmap(img);
					break;
				}
		    }
		    
		    /**
		     * 
		     * 方法描述：保存图片路径
		     * @param path
		     */
		    private void saveFilePath(String path){
		    	// Same slot numbering as setImgShow; a repeated save for a slot replaces its
		    	// earlier path.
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
				}
		    }
		    
		    //图片处理
		    private static Bitmap big(Bitmap bitmap) {

		    	Matrix matrix = new Matrix();
		    	// Scales both axes by 2, so a 160x120 camera bitmap becomes 320x240; the true flag
		    	// filters while scaling.
		    	matrix.postScale(2, 2);
		    	Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
		    	bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    	return resizeBmp;
		    }
		    /**
		     * 方法描述：从Bytes数组中获取图片对象
		     * @param bytes BitmapFactory.decodeByteArray(byte[] data,int offset,int length, BitmapFactory.Options opts);
		     * @param opts API说明 :如果指定了inJustDecodeBounds，decodeByteArray将返回为空。
		     * @return Bitmap
		     */
		    public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		    	Bitmap bitmap = null;
			    // With null bytes the method returns null; with caller options the bytes are
			    // decoded exactly as those options say.
			    if (bytes != null)
			    	if (opts != null) {
			    		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			    	} else {
			    		
			    		BitmapFactory.Options opts1 = new BitmapFactory.Options();
			    		opts1.inJustDecodeBounds = true;
			    		// This bounds-only pass returns no pixels and only fills in opts1's size
			    		// fields; the bitmap comes from the second decode.
			    		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts1);
			    		opts1.inJustDecodeBounds = false;
			    		// A sample size of 2 halves each side, so a 3264x2448 photo decodes to
			    		// 1632x1224, a quarter of the pixels.
			    		opts1.inSampleSize = 2;
			    		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts1);
			    	}
			    return bitmap;
			}
		    /** 
		     * 方法描述：将输入流转为字节
		     * @param inStream InputStream
		     * @return byte[] 
		     * @throws Exception
		     */
		    public byte[] readStream(InputStream inStream) throws Exception {
		    	int bufferSize = 1024;
		    	byte[] buffer = new byte[bufferSize];
		    	int len = 0;
		    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    	// Reads in 1024-byte chunks until read returns -1, then returns every byte
		    	// collected and closes both streams.
		    	while ((len = inStream.read(buffer)) != -1) {
		    		outStream.write(buffer, 0, len);
		    	}
		    	byte[] data = outStream.toByteArray();
		    	outStream.close();
		    	inStream.close();
		    	return data;
		    }
		    
		    
		    private void savePicture(Bitmap mBitmap) {
	            // The "image" folder sits in the app's private files directory and is created on
	            // the first save.
	            File file = new File(mContext.getFilesDir(), "image");
	 
	            try {
	                if (!file.exists()) {
	                    file.mkdirs();
	                }
	                // The name is the time to the second in 24-hour form and the slot, so each slot
	                // keeps its own file.
	                String fileName = file.getPath() + "/" + DateFormat.format("yyyyMMdd_kkmmss",
	                        Calendar.getInstance(Locale.CHINA)) + "_" + whichOne + ".jpg";
	                
	                // Two saves for the same slot within the same second share a name, and the
	                // later one overwrites the file.
	                FileOutputStream os = new FileOutputStream(fileName);
	                try {
	                    // A failed compress throws, so no path is recorded for a file that was not
	                    // written.
	                    if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
	                        throw new IOException("compress failed");
	                    }
	                    os.flush();
	                } finally {
	                    os.close();
	                }

	                //保存相应的文件路径
	                // The path is stored for the slot selected by whichOne.
	                saveFilePath(fileName);

	                Toast.makeText(getApplicationContext(), "图片保存完毕，储存在epo目录下", Toast.LENGTH_SHORT).show();
	            } catch (Exception e) {
	                // Every failure is rethrown unchecked; onActivityResult's catch turns it into
	                // a toast and leaves the slot's path as it was.
	                throw new RuntimeException(e);
	            }
	        }
		    
		    
		    /**
		     * Builds a full-screen popup with a zoomable image and gives it a fresh zoom state and
		     * touch listener. It is made focusable and touchable outside, with a transparent
		     * background drawable, so a touch outside it or the back key can close it.
		     */
		    final PopupWindow createStationListWindow(Context cx, Bitmap bitmap){
			    	
			    	PopupWindow window = new PopupWindow(cx);
					View contentView = LayoutInflater.from(cx).inflate(R.layout.preview_pic_popwindow,null);
					// An alpha of 240 out of 255 leaves the popup background nearly opaque.
					contentView.getBackground().setAlpha(240);
					
					ImageZoomView preImg = (ImageZoomView) contentView.findViewById(R.id.pre_img);
					preImg.setImage(bitmap);
					
					mZoomState = new ZoomState();
			        preImg.setZoomState(mZoomState);
			        
			        mZoomListener = new SimpleZoomListener();
			        mZoomListener.setZoomState(mZoomState);
			        preImg.setOnTouchListener(mZoomListener);
					
					 resetZoomState();
					 
					 
					window.setContentView(contentView);
					window.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					window.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					ColorDrawable cd = new ColorDrawable(0);
					window.setBackgroundDrawable(cd); 
					window.setFocusable(true);
					window.setTouchable(true);
					window.setOutsideTouchable(true);
					window.setAnimationStyle(R.style.preview_popwindow);
					return window;
				}
		     /**
		      * Centers the pan at 0.5, 0.5 and sets zoom 1, then notifies the state's observers;
		      * it needs mZoomState to be set, as createStationListWindow does just before calling
		      * it.
		      */
		     private void resetZoomState() {
			        mZoomState.setPanX(0.5f);
			        mZoomState.setPanY(0.5f);
			        mZoomState.setZoom(1f);
			        mZoomState.notifyObservers();
			    }
	}

	@Override
	public String getCurrentClassName() {
		// Returns the runtime class name, here
		// "com.tortavel.epo.ui.Activity_ChangeBankInputInfoTwo".
		return this.getClass().getName();
	}
}
