/*
 * Shows a bill's page images in a swipeable gallery, downloading each page only after the user has
 * stopped on it. In onViewCreated the fragment reads the bill passed in the intent and runs
 * GetBillDetailImageLinkTask with its printID and account. The returned file names become download
 * URLs in urls, and urls backs the gallery adapter. On each selection, GalleryWhetherStop waits
 * one second on a worker thread, then queues the page and its neighbours in urlList and sends
 * message 1. mHandler then starts a LoadImageTask per queued URL; each task fills the static
 * imagesCache and sends message 0 so the adapter redraws. releaseBitmap recycles cached bitmaps
 * outside the visible range.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.ImageAdapter;
import com.tortavel.epo.model.DownImageParam;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetBillDetailImageLinkTask;
import com.tortavel.epo.until.Files;
import com.tortavel.epo.until.HttpConnUtil;
import com.tortavel.epo.until.Net;
import com.tortavel.epo.widget.ImageGallery;
import com.tortavel.epo.widget.ImageZoomView;
import com.tortavel.epo.widget.SimpleZoomListener;
import com.tortavel.epo.widget.ZoomState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts Fragment_QueryBillDetail and keeps the display size in static fields, re-reading it when
 * the configuration changes.
 */
public class Activity_QueryBillDetail extends BaseActivity {

	private static final String TAG = "Activity_QueryBillDetail";
	/**
	 * Maps a download URL to its decoded bitmap, plus the placeholder under the key
	 * "background_non_load"; it is static, so it outlives any single fragment instance.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	public static int screenWidth;
	//手机屏幕的高度
	public static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryBillDetail(),false);
		setTitle(R.string.bill_detail);
		// Uses the deprecated Display width and height, which are the window's display size in
		// pixels.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();  
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();  
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the size again before calling super, so the static fields already match the new
		// orientation when the base class handles the change.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();  
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight(); 
		super.onConfigurationChanged(newConfig);
	}
	
	/* (non-Javadoc)
	 * @see com.tortavel.epo.ui.BaseActivity#getCurrentClassName()
	 */
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so this activity contributes no menu entries.
		return true;
	}
	
	public static class Fragment_QueryBillDetail extends BaseFragment implements View.OnTouchListener{
		DisplayMetrics dm;
		ImageGallery gallery;
		Bitmap bitmap;
		private BillListAdapter.BillListData mData;
	
		/**
		 * 处理图片缩放的矩阵 （静态、动态） 
		 */
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		//最小的缩放比例 
		float minScaleR; 
//		常量 NONE/DRAG/ZOOM 表示不同的触摸状态（无、拖动、缩放）
		static final int NONE = 0;   
		static final int DRAG = 1;   
		static final int ZOOM = 2;   
//		MAX_SCALE 表示最大放大比例（4 倍） 
		static final float MAX_SCALE = 4f;   
//		mode 保存当前的触摸状态  
		int mode = NONE;  
		PointF prev = new PointF();   
		PointF mid = new PointF();  
		float dist = 1f; 
		/**
		 * Index of the most recent gallery selection; it is volatile because the delay threads
		 * from GalleryWhetherStop read it after sleeping.
		 */
		volatile int num = 0;
		ImageAdapter imageAdapter;

		/**
		 * Holds one download URL per file name, in the server's order, so index i matches gallery
		 * position i; the same list instance is handed to ImageAdapter.
		 */
		List<String> urls = new ArrayList<String>();
		/**
		 * Pending batch of URLs to load; delay threads add to it and the handler drains it, both
		 * under its own lock.
		 */
		List<String> urlList = new ArrayList<String>();
		/**
		 * Runs on the thread that built the fragment, the main thread here. Message 0 refreshes
		 * the adapter after a bitmap is cached; message 1 starts one LoadImageTask per queued URL
		 * and then clears the batch. Any exception is printed and swallowed.
		 */
		Handler mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				try {
					switch (msg.what) {				
					case 0:
						imageAdapter.notifyDataSetChanged();
						break;

					case 1:
						synchronized (urlList) {
							for (int i = 0; i < urlList.size(); i++) {
								LoadImageTask task = new LoadImageTask();
								task.execute(urlList.get(i));
								Log.i("mahua", urlList.get(i));
							}
							urlList.clear();
						}
						break;
					default:
						break; 
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		private ImageZoomView imgView;
		private ZoomState mZoomState;
		private SimpleZoomListener mZoomListener;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View v = inflater.inflate(R.layout.fragment_billdetail, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			gallery = (ImageGallery)v.findViewById(R.id.billdetail_gallery);
			gallery.setVerticalFadingEdgeEnabled(false);   
			gallery.setHorizontalFadingEdgeEnabled(false);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Stored before the delay thread starts, so that thread can tell whether the
					// user moved on during its sleep.
					num = arg2;  
					GalleryWhetherStop();
					// Each selection also recycles the bitmaps left of the first and right of the
					// last visible position.
					releaseBitmap();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			Files.mkdir(mContext);
			Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.querybill_detail_default_img);
			// Puts the bundled default image into the shared cache under a fixed key, separate
			// from the URL keys.
			Activity_QueryBillDetail.imagesCache.put("background_non_load", loadingBitmap);
			dm = new DisplayMetrics();
			getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The bill arrives serialized as "serializable" inside the "data" bundle extra;
			// without a printID no request is made and the gallery gets no adapter.
			mData = (BillListAdapter.BillListData) getIntent().getBundleExtra("data").getSerializable("serializable");
			if (mData != null && mData.printID != null) {
				GetBillDetailImageLinkTask task = new GetBillDetailImageLinkTask(
						mContext, "正在加载帐单详情，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(Context context,
									BaseAsyncTask.ResponseData result) {
								if (result != null && result.objectData != null) {
									// Round-trips fileNameList through JSON, so whatever type the
									// parsed response holds becomes an ArrayList of strings.
									String mstr = new Gson().toJson(result.objectData.getData().get("fileNameList"));
									ArrayList<String> ids = new Gson().fromJson(mstr, new TypeToken<ArrayList<String>>() {
									}.getType());
									constructorUrl(ids);
									imageAdapter = new ImageAdapter(urls, mContext);
									gallery.setAdapter(imageAdapter);
									Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onLoadCanceled(Context context) {
								// Cancelling the loading task leaves the screen.
								goBack();

							}
						}) ;
				task.execute(mData.printID, mData.account);
			}
		}

		/**
		 * For each file name it builds a DownImageParam with the current session id, encodes it as
		 * a single "param" query pair and appends that to ImageAction. A null list adds nothing;
		 * urls is appended to, never cleared, so a second call would add the names again.
		 */
		final void constructorUrl(ArrayList<String> ids){
			if (ids != null) {
				for (int i = 0; i < ids.size(); i++) {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					DownImageParam downImageParam = new DownImageParam();
					downImageParam.sessionId = UserInfo.mSessionId;
					downImageParam.fileName = ids.get(i);
					param.add(new BasicNameValuePair("param",
							HttpConnUtil.buildQueryString(downImageParam)));
					String url = HttpConnUtil.ImageAction
							+ HttpConnUtil.buildQueryString(param);
					urls.add(url);
				}
			}
		}

		@Override
		public void onDestroy() {
			// Only the bitmap field is recycled here; entries in the static imagesCache stay
			// cached.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			super.onDestroy();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}   

		class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
			}

			/**
			 * Posts the put to mHandler so the shared map is changed on the handler's thread, not
			 * on the AsyncTask worker.
			 */
			private void cachePut(final String url, final Bitmap bmp) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						imagesCache.put(url, bmp);
					}
				});
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap result = null;
				try {
					String tmp_url = params[0];
					// A saved copy on disk is decoded directly. Otherwise the bytes are
					// downloaded, decoded, cached and then written to disk for next time.
					boolean isExists = Files.compare
							(tmp_url); 
					if (!isExists) {
						Net net = new Net();
						byte[] data = net.downloadResource(mContext, tmp_url);
						result = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						cachePut(tmp_url, result);
						Files.saveImage(tmp_url, data);
					} else {
						byte[] datas = Files.readImage(tmp_url);
						result = BitmapFactory.decodeByteArray(datas, 0, datas.length);
						cachePut(tmp_url, result);
					}
					// Sent after cachePut's post on the same handler queue, so the cache entry
					// exists before the adapter refresh runs.
					Message msg2 = new Message();
					msg2.what = 0;
					mHandler.sendMessage(msg2);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					if (e instanceof OutOfMemoryError) {
						System.gc();
						try {
							Thread.sleep(100);
						} catch (Exception e2) {
							Log.e(TAG, String.valueOf(e2.getMessage()));
						}
					}
				}
				return result;
			}
		}

		/*停留1秒后更新图片*/
		final void GalleryWhetherStop(){
			// Every selection starts its own thread, and only a thread that sees num unchanged
			// after its 1000 ms sleep queues work. It queues the selected URL and its neighbours:
			// with 5 URLs, selecting 0 queues 0 and 1, selecting 2 queues 2, 1 and 3, and
			// selecting 4 queues 4 and 3.
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					try {

						int temp = num;
						Thread.sleep(1000);
						if(temp == num){
							synchronized (urlList) {
							urlList.add(urls.get(temp));
							if(temp != 0 && urls.get(temp-1) != null)
								urlList.add(urls.get(temp-1));
							if(temp != urls.size()-1 && urls.get(temp+1) != null)
								urlList.add(urls.get(temp+1));
							}
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			new Thread(runnable).start();
		}
		private void resetZoomState() {
			// Centers the pan at 0.5, 0.5, sets zoom to 1, and then notifies observers so attached
			// views redraw.
			mZoomState.setPanX(0.5f); 
			mZoomState.setPanY(0.5f); 
			mZoomState.setZoom(1f); 
			mZoomState.notifyObservers(); 
		}

		private void releaseBitmap(int currentPosition) {    
			Log.v(TAG, "currentPosition:" + currentPosition);

			// The loop bound and the neighbour checks use the cache size, not urls. With a cache
			// of 5 and position 2, i runs 0 to 3: positions 1, 2 and 3 are kept and 0 is recycled.
			for (int i = 0; i<imagesCache.size()-1; i++) {
				if (i != currentPosition && (currentPosition-1 < 0 || i != currentPosition-1) 
						&& (currentPosition+1 > imagesCache.size()-1 || i != currentPosition+1)) {
					Bitmap del = imagesCache.get(urls.get(i));
					if(del != null){
						Log.v(TAG, "release position:" + i);
						// The entry is removed before it is recycled, so a later lookup cannot
						// return a recycled bitmap.
						imagesCache.remove(urls.get(i));
						del.recycle();
					}
				} 
			}
			System.gc();
		}
		
		final void releaseBitmap() {    
			// If positions 3 to 4 are visible out of 8 URLs, positions 0 to 2 are released here
			// and 5 to 7 by freeBitmapFromIndex(4).
			int start = gallery.getFirstVisiblePosition();  
			int end = gallery.getLastVisiblePosition();  

			Log.v(TAG, "start:" + start);
			Log.v(TAG, "end:" + end);
			for (int i = 0; i < start; i++) {  
				Bitmap del = imagesCache.get(urls.get(i));
				if(del != null){  
					Log.v(TAG, "release position:" + i);
					imagesCache.remove(urls.get(i));
					del.recycle();  
				}  
			}    
			System.gc();  
			freeBitmapFromIndex(end);
		}  
		
		/** 
		 * 释放index之后的图片 
		 * @param index 
		 */  
		private void freeBitmapFromIndex(int index) {  
			// Walks down from the last url index to index+1, skipping indexes past the end of urls.
			// With 6 urls and index 2, it checks i = 5, 4, 3.
			for (int i = urls.size() - 1; i >= index+1; i--) {  
				if(i < urls.size()){
					Bitmap del = imagesCache.get(urls.get(i));
					if(del != null){
						imagesCache.remove(urls.get(i));
						del.recycle();  
						Log.v(TAG, "release position:" + i);
					}  
				}
			}  
			System.gc();  
		}
	}
}
