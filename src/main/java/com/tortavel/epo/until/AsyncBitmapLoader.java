/*
 * Loads images for views asynchronously through three tiers: a soft-reference memory map keyed by
 * the URL's MD5 name, a cache file under ImgCacheDir, and finally a network download that is
 * written to that file and then decoded. The loadBitmap overloads all funnel into one
 * package-private method. That method tags the view, checks memory on the calling thread, and
 * otherwise hands the work to a four-thread pool. Results are delivered through a Handler, so
 * callbacks run on the requesting thread. webQueryList joins concurrent requests for one URL onto
 * a single download, and decodeLocalFile keeps a second soft-reference list keyed by path and
 * target size.
 */
package com.tortavel.epo.until;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader {
	public static final String TAG = "AsyncBitmapLoader";
	private final static int SLEEP_TIME_FOR_GC_MS = 1000;
	/**
	 * Resolved once when the class loads, from external storage; every cache file is this
	 * directory plus an MD5 name, so it has to end with a slash.
	 */
	public static String ImgCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/meila/cache/image/";
    private String test ="";
	/**
	 * Decode bounds passed to BitmapUtils.resizeBmp; a value of zero or less is passed as 0
	 * instead.
	 */
	public int maxW = 1024;
	public int maxH = 1024;
	public final int maxDownloadBmpFileSize = 0;
	private int quality = 80;
	/**
	 * Decode config used by decodeLocalFile; RGB_565 counts two bytes per pixel in getBitmapSize,
	 * half of ARGB_8888.
	 */
	public Bitmap.Config inPreferredConfig = Bitmap.Config.RGB_565;
	/**
	 * When set, the image argument is treated as a local file path: no URL prefixing, the path
	 * itself is the cache key, and the file is read in place.
	 */
	boolean isLocalBitmap = false;
	/**
	 * Corner radius in pixels; any value above zero makes both the file path and the network path
	 * round the decoded bitmap before caching it.
	 */
	private float mRoundPx = 0;
	private boolean mIsCache = true;
	private String mCacheExtName = null;
	private DownloadProgressListener downloadProgressListener;
	/**
	 * Decoded bitmaps keyed by absolute path plus requested width and height; entries whose bitmap
	 * was reclaimed are dropped during lookup.
	 */
	private List<CacheItem> localCache = new ArrayList<CacheItem>();    //本地图片缓存
	
	/**
	 * Keyed by MD5 file name, or by the raw path for local bitmaps; soft references let the VM
	 * reclaim bitmaps under memory pressure, so a hit is never guaranteed.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;//内存图片缓存
	
	public interface ImageCallBack{
		void imageLoad(View imageView, Bitmap bitmap);
	}
	
	public interface ImageCallBackWithUrl{
		void imageLoad(View imageView, Bitmap bitmap, String url);
	}
	
	public interface ImageCallBackWithParams{
		void imageLoad(View imageView, Bitmap bitmap, Object... params);
	}
	
	public interface DownloadProgressListener{
		void onProgress(int downloaded, int total);
	}
	
	/**
	 * One localCache entry; the same file decoded at a different maxW or maxH becomes a separate
	 * entry.
	 */
	class CacheItem{
		SoftReference<Bitmap> bmp;     //缓存的图片
		String path;
		int maxH;
		int maxW;
	}
	
	/**
	 * Shared by all loadBitmap calls on this instance, so at most four loads run at once and the
	 * rest wait in the pool's queue.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);
	/**
	 * In-flight downloads keyed by prefixed URL. A key mapped to null means one worker is
	 * downloading and no one else has asked; a list holds callbacks from later requests waiting on
	 * that download.
	 */
	private HashMap<String, ArrayList<Object>> webQueryList = new HashMap<String, ArrayList<Object>>();
	
	public AsyncBitmapLoader(){
		init();
	}

	public AsyncBitmapLoader(float roundPx, int w){
		mRoundPx = roundPx;
		maxW = w;
		init();
	}

	public AsyncBitmapLoader(float roundPx, int w, boolean is_cache){
		mRoundPx = roundPx;
		maxW = w;
		mIsCache = is_cache;
		init();
	}

	public AsyncBitmapLoader(String cacheExtname){
		mCacheExtName = cacheExtname;
		init();
	}

	void init(){
		getWH();
		initMemoryCache();
	}

	/**
	 * Only allocates the map; the computed size is just logged.
	 */
	void initMemoryCache(){
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 16;
		Log.d(TAG, "initMemoryCache, cacheSize: "+cacheSize);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public void setMaxH(int h){
		maxH = h;
	}
	
	public void setMaxW(int w){
		maxW = w;
	}

	void getWH(){
	}
	
	public void setLocalBitmapFlag(boolean b){
		isLocalBitmap = b;
	}

	public Bitmap loadBitmap(final View imageView, String imageURL, final ImageCallBack imageCallBack){
		return loadBitmap(imageView, imageURL, imageCallBack, null, null);
	}
	
	public Bitmap loadBitmap(final View imageView, String imageURL, final ImageCallBackWithUrl imageCallBackWithUrl){
		return loadBitmap(imageView, imageURL, null, imageCallBackWithUrl, null, null);
	}
	
	public Bitmap loadBitmap(final View imageView, String imageURL, final ImageCallBackWithParams imageCallBackWithParams, final Object... params){
		return loadBitmap(imageView, imageURL, null, null, imageCallBackWithParams, params);
	}
	
	/**
	 * A relative URL, one not starting with http: or https: in any case, is joined to the test
	 * prefix via HttpUtils.concatUrl. Absolute URLs, empty input and local-bitmap mode pass
	 * through unchanged.
	 */
	public String parseImgUrlPrefix(String imageURL){
		if (!TextUtils.isEmpty(imageURL)){
			if (!isLocalBitmap
					&& !imageURL.toLowerCase().startsWith("http:")
					&& !imageURL.toLowerCase().startsWith("https:")){
				if (test == null)
					imageURL = imageURL;
				else {
				    imageURL = HttpUtils.concatUrl(test, imageURL);
				}
			}
		}
		
		return imageURL;
	}
	
	/**
	 * The prefixed URL is hashed, so one image maps to the same cache name whether it is requested
	 * as relative or absolute; empty input yields null.
	 */
	public String getBitmapName(String imageURL){    //从图片链接获取文件名称，即md5值
		imageURL = parseImgUrlPrefix(imageURL);
		return !TextUtils.isEmpty(imageURL)? Md5Util.strToMd5(imageURL): null;
	}
	
	public String getBitmapLocatPath(String imageURL){    //获取本地路径
		String bmpPath = getBitmapName(imageURL);
		String path = ImgCacheDir+bmpPath;
		return path;
	}
	
	/**
	 * The argument is used directly as a file path; files of 100 bytes or less count as absent,
	 * the same threshold the loaders apply.
	 */
	public boolean isBitmapExist(String imageURL){    //判断图片是否存在
		try {
			File temp = new File(imageURL);
			if (temp.exists()
					&& temp.isFile()
					&& temp.length()>100)
				return true;
		} catch (Exception e) {

		}
		return false;
	}
	
	Bitmap getFromMemoryCache(String name){
		Bitmap bmp = null;
		// Locking the map keeps reads consistent while pool threads write to it.
		synchronized(imageCache){
			if (imageCache.get(name)!=null){
				SoftReference<Bitmap> bmpRef = imageCache.get(name);
				bmp = bmpRef.get();
			}
		}
		return bmp;
	}
	
	void addBmpToMemoryCache(String bmpName, Bitmap bmp){
		synchronized(imageCache){
			imageCache.put(bmpName, new SoftReference<Bitmap>(bmp));
		}
	}

	/**
	 * Must be called on a thread with a Looper, because the no-argument Handler binds to it and
	 * the callbacks then run there. It returns the bitmap only on a memory hit, and even then the
	 * callbacks are also invoked later through the Handler.
	 */
	Bitmap loadBitmap(final View imageView, final String imageURL, final ImageCallBack imageCallBack,
			final ImageCallBackWithUrl imageCallBackWithUrl , final ImageCallBackWithParams imageCallBackWithParams, final Object... params){

		// Set before any loading starts, so the tag reflects the latest request made for this
		// view.
		if (imageView!=null && imageURL!=null)
			imageView.setTag(imageURL);
		final int maxFileSize = quality>=100? 0: 0;

		final Handler handler = new Handler(){   //图片加载回调
			public void handleMessage(Message message){
				Bitmap imageBitmap = (Bitmap) message.obj;
				Log.d(TAG, "handleMessage, "+imageBitmap+", "+imageURL);
				if (imageCallBack!=null)
					imageCallBack.imageLoad(imageView, imageBitmap);
				if(imageCallBackWithUrl != null)
					imageCallBackWithUrl.imageLoad(imageView, imageBitmap, imageURL);
				if(imageCallBackWithParams != null)
					imageCallBackWithParams.imageLoad(imageView, imageBitmap, params);

				// After the requester's own callbacks, callbacks queued by duplicate requests
				// receive the same bitmap but with this request's view and params, not their own.
				// Removing the key lets a later request start a fresh download.
				synchronized(webQueryList){
					String tmp = parseImgUrlPrefix(imageURL);
					if (webQueryList.containsKey(tmp)){
						ArrayList<Object> list = webQueryList.get(tmp);
						if (list != null && list.size() > 0){
							for (Object obj : list){
								if (obj!=null && obj instanceof ImageCallBack)
									((ImageCallBack) obj).imageLoad(imageView, imageBitmap);
								if (obj!=null && obj instanceof ImageCallBackWithUrl)
									((ImageCallBackWithUrl) obj).imageLoad(imageView, imageBitmap, imageURL);
								if (obj!=null && obj instanceof ImageCallBackWithParams)
									((ImageCallBackWithParams) obj).imageLoad(imageView, imageBitmap, params);
							}
						}
						webQueryList.remove(tmp);
					}
				}
			}
		};
		
		Bitmap bmp = null;
		// Validity is only a substring test: a URL containing "jpg" or "png" anywhere passes, and
		// any other URL goes straight to a null result.
		if (imageURL!=null && (imageURL.indexOf("jpg")!=-1
						|| imageURL.indexOf("png")!=-1)){
			final String tmp = parseImgUrlPrefix(imageURL);

			// Example: for a relative URL, tmp is the prefixed URL and bmpName is its MD5, so the
			// cache file is ImgCacheDir followed by that hex name.
			final String bmpName = isLocalBitmap? tmp: getBitmapName(tmp);
			bmp = getFromMemoryCache(bmpName);
			if (bmp!=null){
				Log.d(TAG, "在内存中 "+bmpName);
				Message message = handler.obtainMessage(0, bmp);
				handler.sendMessage(message);
			}
			else {
				fixedThreadPool.execute(new Runnable() {
					public void run() {
						//先从本地文件加载
						Bitmap bitmap = null;
						// Local files are read in place, while remote images use the MD5-named
						// cache file.
						String path = isLocalBitmap? bmpName: ImgCacheDir+bmpName;
						File temp = new File(path);
						if (temp.exists()
								&& temp.isFile()
								&& temp.length()>100){
							int w = maxW>0? maxW: 0;
							int h = maxH>0? maxH: 0;
							bitmap = decodeLocalFile(path, w, h, maxFileSize);
						} else {
							// A directory at the cache path is removed so the download can write a
							// file there; files under 100 bytes are deleted as unusable.
							if (temp.exists() && temp.isDirectory()){
								deleteFileRecursive(temp);
							}
							if (temp.exists() && temp.isFile()
								&& temp.length()<100){
								temp.delete();
							}
						}
						
						if (bitmap !=null){
							Log.d(TAG, "在文件中 "+bmpName+", url: "+imageURL+", path: "+path);
							if (mRoundPx > 0){
								bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
					    		Log.d(TAG, "mRoundPx: "+mRoundPx+", "+bitmap);
							}
							if (mIsCache)
								addBmpToMemoryCache(bmpName, bitmap);
							
							Message message = handler.obtainMessage(0, bitmap);
							handler.sendMessage(message);
						}
						else {
							//不存在本地,从网络下载并存储
							
							synchronized(webQueryList){
								if (webQueryList.containsKey(tmp)){
									Log.d(TAG, "正在从网络加载 "+tmp);
									ArrayList<Object> list = webQueryList.get(tmp);
									if (list == null){
										list = new ArrayList<Object>();
										webQueryList.put(tmp, list);
									}
									if (imageCallBack != null)
										list.add(imageCallBack);
									if (imageCallBackWithUrl != null)
										list.add(imageCallBackWithUrl);
									if (imageCallBackWithParams != null)
										list.add(imageCallBackWithParams);

									return;
								}
								else {
									webQueryList.put(tmp, null);
								}
							}

							Log.d(TAG, "网络加载 "+tmp);
							// The network fetch runs on the pool thread; the stream is saved to
							// the cache file first and then decoded from disk, so the maxW and
							// maxH bounds still apply.
							InputStream inputStream = HttpUtils.getStreamFromURL(tmp);
							
							File f = new File(ImgCacheDir);
							if (!f.exists()){
								boolean isOk = f.mkdirs();
								if (!isOk){
									Log.e(TAG, "mkdirs failed, "+f.getAbsolutePath());
								}
							}
							path = ImgCacheDir+bmpName;
							boolean isSaveOk = BitmapUtils.saveBitmap(inputStream, path);

							if (isSaveOk){
								int w = maxW>0? maxW: 0;
								int h = maxH>0? maxH: 0;
								bitmap = decodeLocalFile(path, w, h, maxFileSize);
								Log.d(TAG, "decodeLocalFile after save, "+bitmap+", "+path+", url: "+imageURL);
							}
							else {
								Log.e(TAG, "saveBitmap, from web failed, "+path+", url: "+imageURL);
							}
							
							// If saving failed, bitmap is null here; the rounding call sits in a
							// try, so a failure there is only logged and the result still reaches
							// the callbacks.
							try {
								if (mRoundPx > 0){
									bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
									Log.d(TAG, "mRoundPx: "+mRoundPx+", "+bitmap);
								}
							} catch (Exception e) {
								Log.e(TAG, String.valueOf(e.getMessage()));
							}
							// A failed load stores a soft reference to null, which
							// getFromMemoryCache reads as a miss, so the next request tries again.
							if (mIsCache)
								addBmpToMemoryCache(bmpName, bitmap);
							Message message = handler.obtainMessage(0, bitmap);
							handler.sendMessage(message);
						}
					}
				});
			}
		}
		else {    //imageURL错误
			Log.e(TAG, "invalid img url: "+imageURL);
			final Message message = handler.obtainMessage(0, null);
			handler.sendMessage(message);
		}

		return bmp;
	}
	
	/**
	 * Uses the same tiers as loadBitmap but starts a new thread per call. It ignores
	 * isLocalBitmap, rounding and webQueryList, and decodes at full size with no compression (w, h
	 * and maxKB all 0).
	 */
	public Bitmap loadQualityBitmap(final View imageView, final String imageURL, final ImageCallBackWithParams imageCallBackWithParams, final Object... params){
		final Handler handler = new Handler(){
			public void handleMessage(Message message){
				Bitmap imageBitmap = (Bitmap) message.obj;
				Log.d(TAG, "handleMessage, "+imageBitmap+", "+imageURL);
				if(imageCallBackWithParams != null)
					imageCallBackWithParams.imageLoad(imageView, imageBitmap, params);
			}
		};
		
		Bitmap bmp = null;
		if (imageURL!=null 
				&& (imageURL.indexOf("jpg")!=-1
						|| imageURL.indexOf("png")!=-1)){
			// Prefixing is applied here even when isLocalBitmap is set.
			String tmp = imageURL;
			if (!imageURL.toLowerCase().startsWith("http:")
					&& !imageURL.toLowerCase().startsWith("https:"))
				tmp = HttpUtils.concatUrl(test, imageURL);

			final String bmpName = getBitmapName(tmp);
			bmp = getFromMemoryCache(bmpName);
			if (bmp!=null){
				Log.d(TAG, "在内存中 "+bmpName);
				Message message = handler.obtainMessage(0, bmp);
				handler.sendMessage(message);
			}
			else {
				final String imgurl = tmp;
				new Thread(){
					public void run() {
						Bitmap bitmap = null;
						File temp = new File(ImgCacheDir+bmpName);
						if (temp.exists()
								&& temp.isFile()
								&& temp.length()>100)
							bitmap = decodeLocalFile(ImgCacheDir+bmpName, 0, 0, 0);
						else {
							if (temp.exists() && temp.isDirectory()){
								deleteFileRecursive(temp);
							}
							if (temp.exists() && temp.isFile()
								&& temp.length()<100){
								temp.delete();
							}
						}
						if (bitmap !=null){
							Log.d(TAG, "在文件中 "+bmpName+", url: "+imageURL+", path: "+temp.getAbsolutePath());
							if (mIsCache)
								addBmpToMemoryCache(bmpName, bitmap);
							
							Message message = handler.obtainMessage(0, bitmap);
							handler.sendMessage(message);
						}
						else {
							Log.d(TAG, "网络加载 "+imgurl);
							InputStream inputStream = HttpUtils.getStreamFromURL(imgurl);
							
							File f = new File(ImgCacheDir);
							if (!f.exists()){
								boolean isOk = f.mkdirs();
								if (!isOk){
									Log.e(TAG, "mkdirs failed, "+f.getAbsolutePath());
								}
							}
							String path = ImgCacheDir+bmpName;
							boolean isSaveOk = BitmapUtils.saveBitmap(inputStream, path);
							
							if (isSaveOk){
								bitmap = decodeLocalFile(path, 0, 0, 0);
								Log.d(TAG, "decodeLocalFile after save, "+bitmap+", "+path);
							}
							else {
								Log.e(TAG, "saveBitmap, from web failed, "+path);
							}
							
							if (mIsCache)
								addBmpToMemoryCache(bmpName, bitmap);
							Message message = handler.obtainMessage(0, bitmap);
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		}
		else {
			Log.e(TAG, new Exception("invalid img url: "+imageURL).getMessage());
			final Message message = handler.obtainMessage(0, null);
			handler.sendMessage(message);
		}

		return bmp;
	}

	public Bitmap decodeLocalFileFromUrl(String imgUrl, int w, int h, int maxKB){
		String path = getBitmapLocatPath(imgUrl);
		return decodeLocalFile(path, w,h,maxKB);
	}
	
	public Bitmap decodeLocalFile(String path, int w, int h, int maxKB){
		File file = new File(path);
		return decodeLocalFile(file, w,h,maxKB);
	}

	/**
	 * Works in this order: localCache lookup, optional recompression when max is above zero, then
	 * resizeBmp and caching. Any Throwable, including OutOfMemoryError, yields null instead of
	 * propagating.
	 */
	public Bitmap decodeLocalFile(File file, int w, int h, int max){
		Bitmap tmpBmp = null;
		try {
			//先在缓存中查看是否已经存在
			synchronized(localCache){
				for (int i=0; i<localCache.size(); i++){
					CacheItem ci = localCache.get(i);
					if (ci.path != null
							&& ci.path.equals(file.getAbsolutePath())
							&& h==ci.maxH
							&& w==ci.maxW){
						Log.d(TAG, "hit localcache, "+file.getAbsolutePath());
						tmpBmp = ci.bmp.get();
						if (tmpBmp != null)
							return tmpBmp;
						else {
							// Reclaimed entries are removed and i is stepped back, so the element
							// shifted into slot i is not skipped.
							localCache.remove(i);
							i--;
						}
					}
				}
			}
			
			Log.d(TAG, "not hit localcache, "+file.getAbsolutePath());

			if (max > 0){
				String path1 = file.getAbsolutePath();
				String path2 = path1+"_"+System.currentTimeMillis()+".jpg";
				Log.d(TAG, "compress, "+path1+" --> "+path2);
				File dst = new File(path2);
				if (!dst.isFile()
						|| dst.length()<=100){
					if (dst.isDirectory()){
						deleteFileRecursive(dst);
					}
					if (dst.isFile())
						dst.delete();
					
					// When reduceBmpQuality produces a usable copy, the original is deleted and
					// the copy is renamed over it. The cache path stays the same while the file is
					// limited by max.
					boolean isResizeOk = BitmapUtils.reduceBmpQuality(path1, path2, max);
					if (isResizeOk
							&& dst.isFile()
							&& dst.length()>100){
						file.delete();
						boolean isRenameOk = dst.renameTo(file);
						Log.d(TAG, "compress ok, "+isRenameOk+", old: "+file.getAbsolutePath()+", new: "+dst.getAbsolutePath());
					}
					else {
						Log.e(TAG, "compress failed");
					}
				}
				else {
					// An existing usable copy at dst is decoded instead of the original.
					file = dst;
					Log.d(TAG, "has compressed");
				}
			}
			tmpBmp = BitmapUtils.resizeBmp(file, w, h, inPreferredConfig);
			
			if (tmpBmp != null){
				Log.d(TAG, "after decode, w: "+tmpBmp.getWidth()+", h: "+tmpBmp.getHeight()+", size: "+getBitmapSize(tmpBmp)
						+", requiredSizeW: "+w+", requiredSizeH: "+h+", inPreferredConfig: "+inPreferredConfig);
				// Cached under the final file's path, which is dst's path when the previous branch
				// chose it.
				CacheItem ci = new CacheItem();
				ci.maxH = h;
				ci.maxW = w;
				ci.path = file.getAbsolutePath();
				ci.bmp = new SoftReference<Bitmap>(tmpBmp);
				synchronized(localCache){
					localCache.add(ci);
				}
			}

			return tmpBmp;
		} catch (Throwable e) {
			Log.e(TAG, String.valueOf(e));
			// After an out-of-memory error the thread asks for a collection and sleeps one second
			// before returning null, which also holds up this pool thread.
			if (e instanceof OutOfMemoryError){
				System.gc();
				try {
					Thread.sleep(SLEEP_TIME_FOR_GC_MS);
				} catch (InterruptedException e2) {
					Log.e(TAG, String.valueOf(e));
				}
			}
			tmpBmp = null;
		}

		return tmpBmp;
	}

	/**
	 * Deletes children depth-first and then the directory itself; if listFiles returns null, the
	 * directory is left in place.
	 */
	protected void deleteFileRecursive(File file) {
		//先递归删除文件
		if (file!=null && file.exists() && file.isDirectory()){
			File [] files = file.listFiles();
			if (files != null){
				for (File f: files){
					if (f.isFile())
						f.delete();
					else deleteFileRecursive(f);
				}
				file.delete();
			}
		}
	}

	/**
	 * Estimates pixel memory as width x height x bytes per pixel, using 4 when the config is null
	 * or not listed. Example: a 100 x 50 RGB_565 bitmap gives 100 x 50 x 2 = 10,000 bytes.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		int multiple = 4;
		if (bitmap.getConfig() != null){
			switch (bitmap.getConfig()) {
			case ALPHA_8:
				multiple = 1;
				break;

			case ARGB_8888:
				multiple = 4;
				break;

			case ARGB_4444:
				multiple = 2;
				break;

			case RGB_565:
				multiple = 2;
				break;

			default:
				multiple = 4;
				break;
			}
		}
		return bitmap.getWidth() * bitmap.getHeight() * multiple;
	}

    /**
     * Downloads the whole resource into memory and wraps it in a stream; any exception is printed
     * and null is returned.
     */
    public static InputStream getStreamFromURL(String imageURL) {    //从网络链接获取数据流
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(new Net().downloadResource(null, imageURL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }
}
