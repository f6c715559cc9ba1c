/*
 * Checks a remote version list for this app, downloads and launches the newer package, backs up
 * and restores configured files around the install, and runs per-version SQL scripts against local
 * databases. update() is the entry point. It fetches the list through convertUrl and
 * getFileContent and picks the highest entry in getUpgradeVersion. It then stores that entry's
 * paths and flags in fields that download(), backupFileThread(), setup() and upgradeDatabase()
 * read later, so update() has to run first. Most outcomes are reported as broadcasts whose action
 * names the step and whose PackageName extra carries this app's package; values that must outlive
 * the process go through UpdateSettings.
 */
package com.garvabex.update;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garvabex.syncassistant.SyncUtil;
import com.garvabex.update.manager.NotificManager;
import com.garvabex.update.util.FileDownloadThread;
import com.garvabex.update.util.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's SimpleDateFormat warning is suppressed because setTime formats with the device's default
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class UpdateHelper {
	private final static String TAG = "UpdateHelper";
	/**
	 * The app's shared_prefs directory, ending in a slash, so renameConfigFile and
	 * deleteConfigFile can append a bare file name.
	 */
	private String configPath;
	private JSONObject jsonObj;
	/**
	 * Only the value 1 changes behaviour: setup then keeps the service running and shows an
	 * install notification instead of stopping it.
	 */
	private int mForceUpdate = -1;
	private String controlFilePath;
	private JSONArray backupPathSourceArray;
	/**
	 * Maps each backup directory to the JSON array of file names to copy from it; an empty array
	 * means the whole directory tree. update() rebuilds it on every check.
	 */
	private Map<String,JSONArray> fileDirMap = new HashMap<String, JSONArray>();
	private String downloadFilePath;
	/**
	 * External storage root; downloadFilePath and the backup copies are placed under it.
	 */
	private String path = Environment.getExternalStorageDirectory().getPath();
	private String filePath;
	private String gprsUrl;
	private String backupPathSource;
	private String backupPathDest;
	private String fileName;
	/**
	 * Copied from the chosen entry's restoreData value and saved by writeUpdateInfo; restoreFile
	 * only restores when the saved value is the string "true".
	 */
	private String restoreData = "false";
	/**
	 * Written by the download thread while it polls and used to work out the progress percentage.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	private String localUrl;
	private String appName;
	/**
	 * Static, so a value read from one version list stays in effect for every UpdateHelper in the
	 * process until another list overrides it. It caps how many one-second polls of an unfinished
	 * download are allowed.
	 */
	private static int  retryTimes = 10;
	private Context context;
	/**
	 * Reads the version-list path and the two server base addresses once, so later changes to
	 * those settings only take effect in a new instance.
	 */
	public UpdateHelper(Context context) {
		this.context = context;
		this.configPath = context.getApplicationInfo().dataDir+"/shared_prefs/";
		this.controlFilePath = UpdateSettings.getSetting(context,UpdateSettingsName.UPDATE_VERSION_FILE);
		this.gprsUrl = UpdateSettings.getSetting(context,UpdateSettingsName.UPDATE_VERSION_URL_GPRS);
		this.localUrl = UpdateSettings.getSetting(context,UpdateSettingsName.UPDATE_VERSION_URL_LOCAL);
	}
	/**********************************************************************************************************************************\
	Function Name:checkVersion  
	Description:检查版本信息 
	Return: String 版本信息
	\**********************************************************************************************************************************/
	public String checkVersion(){
		// Same as update(); returns a status word or the HTML upgrade text described there.
		return update();
	}
	
	/**
	 * Turns a server-relative path into a full address. When SyncUtil reports the adb service
	 * connected, the local base is prefixed and the result is rewritten by
	 * SyncUtil.convertRequestUrl; otherwise the GPRS base is simply prefixed, for example base B
	 * and path "v.json" give B + "v.json".
	 */
	public String convertUrl(String url){
		String urlTemp;
		if(SyncUtil.isAdbServiceConnect(context)){
			urlTemp = SyncUtil.convertRequestUrl(localUrl+url);
		}else{
			urlTemp = gprsUrl+url;
		}
		return urlTemp;
	}
	
	/**********************************************************************************************************************************\
	Function Name:getUpgradeVersion  
	Description:获得更新版本  
	Parameter:jsonObj 版本信息 
	Return: JSONObject 版本信息
	\**********************************************************************************************************************************/
	public JSONObject getUpgradeVersion(JSONObject jsonObj){
		// Stays an empty object if anything below throws, for instance when verList is missing,
		// empty or holds a non-numeric verCode.
		JSONObject jsObject = new JSONObject();  
		try{
			JSONArray versionList = jsonObj.getJSONArray("verList");
			int length = versionList.length();
			// 版本号比较  
			JSONObject verObjectFirst = versionList.getJSONObject(0);
			// Every entry's upgradeDBFiles array is recorded under its verCode string, not only
			// the newest one's, so upgradeDatabase can replay each intermediate version.
			verSqlMap.put(String.valueOf(verObjectFirst.getString("verCode")),verObjectFirst.getJSONArray("upgradeDBFiles"));
			// Keeps the entry with the largest verCode. For codes 3, 5, 4 the first pass replaces
			// 3 with 5, the second keeps 5 because 4 is smaller, and the map ends with keys 3, 5
			// and 4. On equal codes the earlier entry wins.
			for (int i = 1; i < length; i++) {
				JSONObject verObject = versionList.getJSONObject(i);
				int verCode = Integer.parseInt(verObject.getString("verCode"));
				int verCodeFirst = Integer.parseInt(verObjectFirst.getString("verCode"));
				JSONArray sqlFileArray = verObject.getJSONArray("upgradeDBFiles");
				verSqlMap.put(String.valueOf(verCode),sqlFileArray);
				if(verCode > verCodeFirst){
					verObjectFirst = verObject;
				}
			}
			jsObject = verObjectFirst;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsObject;
	}
	
	/**********************************************************************************************************************************\
	Function Name:getUpgradeSql  
	Description:获得数据库升级Sql语句  
	Parameter:jsonObj 版本信息 
	Return: String Sql语句
	\**********************************************************************************************************************************/
	public String getUpgradeSql(JSONObject jsonObj){
		String sql = "";
		return sql;
	}
	/**
	 * True only when the EXTEND value stored under the "update_backup" name is exactly "1";
	 * upgradeDatabase reads the same value as the starting version.
	 */
	public boolean checkExtend(){
		return "1".equals(UpdateSettings.getSetting("update_backup",context,UpdateSettingsName.EXTEND));
	}
	
	/**
	 * Filled by getUpgradeVersion and read later on the main thread by upgradeDatabase. Field
	 * initializers run in the constructor, so the map exists even though it is declared below the
	 * methods that use it.
	 */
	private Map<String,JSONArray> verSqlMap = new HashMap<String, JSONArray>();
	
	public void upgradeDatabase(){
		Log.i(TAG,"*************************************");
		// update() calls this from the check's background thread, which has no looper of its own.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { 
            @Override  
            public void run() {
         		Intent upgradeDBIntent = new Intent();
            	Log.i(TAG,"*************************************UPGRADE DATABASE");
				upgradeDBIntent.setAction("com.garvabex.update.UPGRADE_DATABASE_PROGRESS");
		    	upgradeDBIntent.putExtra("PackageName",context.getPackageName());
				try{
					// jsonObj is the entry chosen by the last update(). With a stored EXTEND value
					// of 1 and a newest code of 4, the loop visits versions 2, 3 and 4 in
					// ascending order, so older scripts always run first.
					int maxVer = Integer.parseInt(jsonObj.getString("verCode"));
					int oldCode = Integer.parseInt(UpdateSettings.getSetting("update_backup", context, UpdateSettingsName.EXTEND));
					for(int j = oldCode + 1;j <= maxVer;j++){
						JSONArray dbArray = verSqlMap.get(String.valueOf(j));
						Log.i(TAG,"版本："+j+"--------------SQL:"+String.valueOf(verSqlMap));
						if(dbArray == null){
							continue; // a version code the list skips has nothing to run
						}
						for(int i = 0;i < dbArray.length();i++){
							JSONObject jo = dbArray.getJSONObject(i);
							String databasePath = jo.getString("dbFile");
							String sqlPath = jo.getString("sqlFile");
							Log.i(TAG,"*************************************UPGRADE DATABASE:"+databasePath);
							// Entries with an empty sqlFile are skipped and their database is not
							// opened.
							if(!"".equals(sqlPath) && sqlPath != null){
								// Mode 0 opens the database privately in the app's database
								// directory and creates it if it does not exist.
								SQLiteDatabase db = context.openOrCreateDatabase(databasePath,0,null);
								if(db != null && db.isOpen()){
									// The script is downloaded on each run, through the same
									// address rules as the version list. execSQL runs a single
									// statement, so each file is expected to hold one.
									String sql = getFileContent(convertUrl(sqlPath));
									Log.i(TAG,"*************************************"+sql);
									if(!"".equals(sql) && sql != null){
										db.execSQL(sql);
									}
								}
								db.close();
							}
						}
					}
					// Reached only when no step threw; the first exception stops the remaining
					// scripts and turns the report into a failure.
					upgradeDBIntent.putExtra("Action","upgrade_db_success");
				}catch(Exception e){
			    	upgradeDBIntent.putExtra("Action","upgrade_db_failed");
					e.printStackTrace();
				}
		    	context.sendBroadcast(upgradeDBIntent);
            }  
        }, 1000); 
	}

	/**
	 * Returns "NETWORK_ERROR" without a network, "ERROR" if fetching throws, an empty string if
	 * the list is empty or the version comparison throws, "NEWEST" when the installed code is not
	 * lower than the list's newest, and otherwise an HTML description of the upgrade. As a side
	 * effect it fills the fields that download, backup, setup and upgradeDatabase depend on.
	 */
	public String update() {
		String message = "";
		String strJson;
		if(!checkNetworkStatus()){
			return "NETWORK_ERROR";
		}
		try {
			Log.i("xxx", controlFilePath);
			Log.i("oo", convertUrl(controlFilePath));
			strJson = getFileContent(convertUrl(controlFilePath));
			Log.i("ss", strJson);
			if("".equals(strJson)){
				return message;
			}
		} catch (IOException e) {
			return "ERROR";
		} catch (Exception e) {
			return "ERROR";
		}
		// The top-level object keeps app-wide values such as applicationName and retryTimes, while
		// jsonObj becomes the single chosen version entry.
		JSONObject jsonAppObj = JSONUtils.getJSONObject(strJson);
		jsonObj = getUpgradeVersion(jsonAppObj);
		String newVerName = JSONUtils.getJSONObjectValue(jsonObj, "verName").toString();
		String newVerCode = JSONUtils.getJSONObjectValue(jsonObj, "verCode").toString();
		String verDesc = JSONUtils.getJSONObjectValue(jsonObj,"verDesc").toString();
		filePath = JSONUtils.getJSONObjectValue(jsonObj,"downloadFile").toString();
		if(filePath != null && !"".equals(filePath)){
			// The package file name is the text after the last slash of downloadFile, and it is
			// later joined to downloadFilePath for both download and install.
			fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
		}
		// Cleared before refilling, so directories from an earlier check do not leak into this
		// one.
		fileDirMap = new HashMap<String,JSONArray>();
		try {
			// Without this array, initBackupPathSource leaves the map empty. The later backup step
			// needs it, and when it is missing that step ends in the Break broadcast.
			backupPathSourceArray = jsonObj.getJSONArray("backupPathSource");
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		initBackupPathSource();
		downloadFilePath = path+JSONUtils.getJSONObjectValue(jsonObj, "downloadSavePath").toString();
		backupPathSource = JSONUtils.getJSONObjectValue(jsonObj, "backupPathSource").toString();
		backupPathDest = JSONUtils.getJSONObjectValue(jsonObj, "backupPathDest").toString();
		appName = JSONUtils.getJSONObjectValue(jsonAppObj, "applicationName").toString();
		restoreData = JSONUtils.getJSONObjectValue(jsonObj, "restoreData").toString();
		try {
			// A missing or non-numeric retryTimes keeps the previous static value.
			retryTimes = Integer.parseInt(JSONUtils.getJSONObjectValue(jsonAppObj, "retryTimes").toString());
		} catch (Exception e) {
		}
		// getVerCode gives -1 when the package lookup fails, so any non-negative newest code then
		// counts as an upgrade.
		int verCode = getVerCode(context);
		try {
			if(verCode >= Integer.parseInt(newVerCode)){
				if(checkExtend()){
					Log.i(TAG,"*************************************UPGRADE DATABASE123123");
					// Database upgrades run only on the up-to-date path, that is, after the newer
					// package has been installed and the app checks again.
					upgradeDatabase();
				}
				// The "2" value of UpdateService.is_Click makes an up-to-date result also send the
				// up-to-date notice to the service.
				if(UpdateService.is_Click.equals("2")){
					notifyThisNew();
				}
				if(fileName != null && !"".equals(fileName)){
					// Once the app is current, the package left in the download folder is deleted.
					File backupAppFile = new File(downloadFilePath+fileName);
					if(backupAppFile.exists()){
						backupAppFile.delete();
					}
				}
				message = "NEWEST";
			}else{
				String verName = getVerName(context);
				// Builds HTML with a centred heading naming the app, then the installed version
				// name in black, the new version name in blue, and the version description.
				StringBuffer sb = new StringBuffer("<h2 align = 'center'>"+appName+"发现有可用更新</h2><br/>");
				sb.append("当前版本:&nbsp;&nbsp;&nbsp;").append("<font color='black'>"+ verName +"</font>" + "<br/><br/>").
				append("更新版本:&nbsp;&nbsp;&nbsp;").append("<font color='#59B5DF'>").append(newVerName + "</font>" + "<br/><br/>").
				append("更新说明:&nbsp;&nbsp;&nbsp;").append(verDesc);
				message = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * A malformed entry stops the loop, so directories listed after it are not backed up, while
	 * those before it stay in the map.
	 */
	private void initBackupPathSource(){
		if(backupPathSourceArray != null){
			int length = backupPathSourceArray.length();
			for(int i=0;i<length;i++){
				try {
					JSONObject objTemp = backupPathSourceArray.getJSONObject(i);
					fileDirMap.put(objTemp.getString("dir"), objTemp.getJSONArray("files"));
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**
	 * Joins the last path segment of each backup directory, each followed by ";". For dirs
	 * "/a/b/data" and "/a/c/" the result is "data;c;", because split drops trailing empty strings.
	 */
	private String getBackupPathDest(){
		int length = backupPathSourceArray.length();
		StringBuffer backupPathDestTemp = new StringBuffer();
		for(int i=0;i<length;i++){
			try {
				JSONObject objTemp = backupPathSourceArray.getJSONObject(i);
				String backPath = objTemp.getString("dir").split("/")[objTemp.getString("dir").split("/").length -1];
				backupPathDestTemp.append(backPath).append(";");
			} catch (Exception e) {
				break;
			}
		}
		return backupPathDestTemp.toString();
	}
	
	/**
	 * Needs backupPathSourceArray from a prior update(); if it is null this throws, and
	 * backupFileThread turns that into a Break broadcast.
	 */
	private void writeUpdateInfo(){
		UpdateSettings.setSetting(context,UpdateSettingsName.BACKUP_PATH_SOURCE, backupPathSourceArray.toString());
		UpdateSettings.setSetting(context,UpdateSettingsName.BACKUP_PATH_DEST,getBackupPathDest());
		UpdateSettings.setSetting(context,UpdateSettingsName.RECOVERY_DATA,restoreData);
	}
	
	/**
	 * Saves the backup settings first, then schedules the copy one second later on the calling
	 * thread's looper, so it must be called from a thread that has one. The config rename at the
	 * end runs right away, before the copy.
	 */
	public void backupFileThread(){
		try {
			writeUpdateInfo();
			new Handler().postDelayed(new Runnable() { 
	            @Override  
	            public void run() {
					List<String> sourceDir = new ArrayList<String>();
					List<String> causeDir = new ArrayList<String>();
					String backupPath = "";
					int i = 0;
					// Rebuilds the source list as a ";"-joined string of every dir so it can be
					// split and counted like backupPathDest.
					for(i = 0;i < backupPathSourceArray.length();i++){
						try {
							JSONObject jo = backupPathSourceArray.getJSONObject(i);
							if("".equals(backupPath)){
								backupPath += jo.getString("dir");
							}else{
								backupPath += ";"+jo.getString("dir");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Log.i(TAG, "原路径：" + backupPathSource);
					Log.i(TAG, "备份路径:" + backupPathDest);
					String[] sourcePathArray = backupPath.split(";");
					String[] destPathArray = backupPathDest.split(";");
					if(sourcePathArray != null){
						for(i = 0;i < sourcePathArray.length; i++){
							sourceDir.add(sourcePathArray[i]);
						}
					}
					if(destPathArray != null){
						for(i = 0;i < destPathArray.length; i++){
							causeDir.add(destPathArray[i]);
						}
					}
					
					Intent backupIntent = new Intent();
					backupIntent.setAction("com.garvabex.update.BACKUP_PROGRESS");
			    	backupIntent.putExtra("PackageName",context.getPackageName());
			    	List<String> files = new ArrayList<String>();
					// Copies only when the number of source dirs equals the number of names in the
					// list's backupPathDest and the first source is non-empty; otherwise a Break
					// action is sent. The reported count includes entries that failed to copy.
					if(sourceDir.size() == causeDir.size() && sourceDir.size() != 0 && !"".equals(sourceDir.get(0))){
						files = backupOrRestoreFile(sourceDir,causeDir);
						backupIntent.putExtra("Message","成功备份:"+files.size()+"个文件!");
					}else{
						backupIntent.putExtra("Action","Break");
					}
			    	context.sendBroadcast(backupIntent);
	            }  
	        }, 1000); 
			renameConfigFile();
		} catch (Exception e) {
			e.printStackTrace();
			Intent backupIntent = new Intent();
			backupIntent.setAction("com.garvabex.update.BACKUP_PROGRESS");
	    	backupIntent.putExtra("PackageName",context.getPackageName());
	    	backupIntent.putExtra("Action","Break");
	    	context.sendBroadcast(backupIntent);
		}
	}

	/**
	 * Runs setup on the calling thread's looper, after work already queued there.
	 */
	public void setupThread() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				setup();
			}
		});
	}

	/**
	 * Launches the system installer for the downloaded package. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the activity is started from a non-activity context.
	 */
	private void setup() {
		Log.i(TAG, "************************UPDATESETTNG : "+UpdateSettings.getSetting(context, UpdateSettingsName.EXTEND));
		Intent setupIntent = new Intent();
		setupIntent.setAction("com.garvabex.update.RESTORE_PROGRESS");
    	setupIntent.putExtra("PackageName",context.getPackageName());
		try {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setDataAndType(Uri.fromFile(new File(downloadFilePath+fileName)),
					"application/vnd.android.package-archive");
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Records the time and the currently installed version code before the installer
			// starts, so the next check can tell which version the database upgrade starts from.
			setTime();
			NotificManager.getInstance().cancelNotification();
			if (mForceUpdate != 1) {
				closeService();
			} else {
				NotificManager.getInstance().createInstallNotification(downloadFilePath + fileName);
			}
			context.startActivity(intent2);
		} catch (Exception e) {
			e.printStackTrace();
			setupIntent.putExtra("Message",e.getMessage());
		}finally{
	    	setupIntent.putExtra("Action","CLOSE");
		}
	}

	/**
	 * The renamed file takes the name update_backup, which is also the name passed to
	 * UpdateSettings in checkExtend, setTime and restoreFile. Returns false when there is no
	 * update.xml or the rename fails.
	 */
	private boolean renameConfigFile(){
		boolean result = false;
		File configFile = new File(configPath+"update.xml");
		if(configFile.exists()){
			result = configFile.renameTo(new File(configPath+"update_backup.xml"));
		}
		return result;
	}
	
	/**
	 * Run after a restore so the saved backup settings are not used again.
	 */
	private boolean deleteConfigFile(){
		boolean result = false;
		File configFile = new File(configPath+"update_backup.xml");
		if(configFile.exists()){
			result = configFile.delete();
		}
		return result;
	}
	/**********************************************************************************************************************************\
	Function Name:closeService  
	Description: 关闭服务 
	Return:void 
	\**********************************************************************************************************************************/
	public void closeService() {
		// An explicit component addresses UpdateService in this app directly.
		Intent serviceIntent = new Intent();
		ComponentName cpName = new ComponentName(context,UpdateService.class);
		serviceIntent.setComponent(cpName);
		context.stopService(serviceIntent);
	}
	/**********************************************************************************************************************************\
	Function Name:getFileContent  
	Description:读取文件内容  

	Parameter:url 地址 
	Return: String 文件内容
	\**********************************************************************************************************************************/
	public String getFileContent(String url)  throws IOException {
		// Without a network the content is an empty string rather than an exception, and update()
		// treats that as nothing to report.
		if(checkNetworkStatus()){
			StringBuffer versionFileStr = new StringBuffer();
			URL versionFileURL = new URL(url);
			URLConnection conn = versionFileURL.openConnection();
            // Connect waits up to 5 s and each read up to 3 s; a timeout surfaces as an
            // IOException to the caller.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            conn.connect();
			// The response is decoded as GBK whatever its declared charset, read 1024 chars at a
			// time until read returns -1, and trimmed before return.
			InputStreamReader inReader = new InputStreamReader(conn.getInputStream(), "GBK");
			char[] buf = new char[1024];
			int numread = 0;
			while (numread > -1) {
				numread = inReader.read(buf);
				if (numread >= 0) {
					versionFileStr.append(new String(buf, 0, numread));
				} else {
					break;
				}
			}
			inReader.close();
			return versionFileStr.toString().trim();
		}
		return "";
	}
	/**********************************************************************************************************************************\
	Function Name:checkNetworkStatus 
	Description:检查网络是否可用 
	Return: boolean 网络是否可用
	\**********************************************************************************************************************************/
	private boolean checkNetworkStatus(){
		// A connected adb service counts as available even with no active network, matching
		// convertUrl's use of the local address in that case.
		boolean status = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (SyncUtil.isAdbServiceConnect(context)) {
			status = true;
		}else{
			if (activeNetInfo == null || !activeNetInfo.isConnected()){
				status = false;
			}
		}
		return status;
	}
	/**********************************************************************************************************************************\
	Function Name:notifyThisNew  
	Description:  通知服务当前已是最新版本
	\**********************************************************************************************************************************/
	private void notifyThisNew() {
		String verName = getVerName(context);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:").append(verName).append(",已是最新版,无需更新!");
		// what 0 with a "notifynew" string is the message UpdateService.outHandler receives for
		// the up-to-date notice.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.getData().putString("notifynew", sb.toString());
		UpdateService.outHandler.sendMessage(msg);
	}
	/**********************************************************************************************************************************\
	Function Name:getVerCode  
	Description:获得版本号
	\**********************************************************************************************************************************/
	public int getVerCode(Context context) {
		// -1 marks a failed lookup; update() compares it directly against the newest code.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	private String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
	/**********************************************************************************************************************************\
	Function Name:setTime  
	Description: 设置更新的最后时间 
	\**********************************************************************************************************************************/
	private void setTime() {
		// Stores the time as text such as 2-digit month, day and 24-hour clock, and saves the
		// installed version code as EXTEND under update_backup.
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = tempDate.format(new Date());
		UpdateSettings.setSetting(context,UpdateSettingsName.UPDATE_LAST_TIME, dateTime);
		UpdateSettings.setSetting("update_backup", context,UpdateSettingsName.EXTEND, String.valueOf(getVerCode(context)));
	}

    /**
     * Must be set before setup runs to affect whether the service is stopped.
     */
    public void setForceUpdate(int forceUpdate) {
		this.mForceUpdate = forceUpdate;
	}
    
    /**
     * Takes its directories from fileDirMap. Each existing dir's files go to external storage
     * under the dir's last segment, so files from "/x/y/cfg" land in <root>/cfg. The list holds
     * one entry per attempted copy: the file name, or "copy file error" when that copy failed.
     */
    private List<String> backupOrRestoreFile(List<String> sourceDir,List<String> causeDir){
    	List<String> fileList = new ArrayList<String>();
    	for(Object o : fileDirMap.keySet()){
    		File dir = new File(o.toString());
    		if(dir.exists()){
        		// Keyed by bare file name, so when two found files share a name only the one
        		// visited last is copied.
        		Map<String,String> map = new HashMap<String,String>();
    			getFileList(o, map);
    			Iterator<String> iterator = map.keySet().iterator();
    			while (iterator.hasNext()) {
    				String fileName = iterator.next();    
    				String fileAbsPath = map.get(fileName);
    				String path = Environment.getExternalStorageDirectory().getPath();
    				String file = copyFileFromTo(fileAbsPath,path+"/"+o.toString().split("/")[o.toString().split("/").length -1],fileName);
    				fileList.add(file);
    			}
    		}
    	}
    	return fileList;
    }
    
    /**
     * An empty file array means the whole directory tree; otherwise only the listed names relative
     * to the dir, each of which may itself be a directory. An exception is logged and ends the
     * walk for this dir.
     */
    private void getFileList(Object o,Map<String,String> fileList){
    	JSONArray fileArray = fileDirMap.get(o);
    	try{
    		if(fileArray.length() <= 0){
    			File path = new File(o.toString()); 
    	        File[] files = path.listFiles();
    	        if(files != null){
        	        for(int i =0;i < files.length; i++){
        	            getFileList(files[i],fileList);
        	        }
    	        }
    		}else{
    			for(int i=0;i<fileArray.length();i++){
    				getFileList(new File(o.toString(),fileArray.getString(i)),fileList);
    			}
    		}
    	}catch(Exception e){
    		Log.i(TAG,String.valueOf(e.getMessage()));
    	}
    }

    /**
     * Recurses into directories and records each plain file as name to absolute path. listFiles
     * gives null for unreadable directories, which are skipped.
     */
    private void getFileList(File path,Map<String,String> fileList){
    	if (path.isDirectory()){
            File[] files = path.listFiles();
            if(files != null){
    	        for(int i =0;i < files.length; i++){
    	            getFileList(files[i],fileList);
    	        }
            }
        } else {
        	String filePath = path.getAbsolutePath();
        	String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
            fileList.put(fileName,filePath);  
        }  
    }
    
	/**
	 * Creates the target directory if needed and replaces any existing file of that name. It then
	 * copies in 8 KB chunks until read returns no bytes, and returns the file name on success.
	 */
	public String copyFileFromTo(String sourceFilePathName , String destPath, String fileName) {
		try {
			File dir = new File(destPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File toFile = new File(destPath+"/"+fileName);
			if (toFile.exists()) {
				toFile.delete();
			}
			InputStream inputStream = new FileInputStream(sourceFilePathName);

			FileOutputStream fos = new FileOutputStream(destPath+"/"+fileName);
			byte[] buffer = new byte[8192];

			for (int count = 0;;) {
				count = inputStream.read(buffer);
				if (count <= 0) {
					break;
				}
				fos.write(buffer, 0, count);

			}
			fos.close();
			inputStream.close();
			return toFile.getName();
		} catch (IOException e) {
			IOException ioe = e;
			ioe.printStackTrace();
		}

		return "copy file error";
	}

	/**
	 * Does nothing, and broadcasts nothing, when external storage is not mounted. Otherwise it
	 * clears any earlier package, then starts the download thread and returns at once; progress
	 * arrives later as DOWNLOAD_PROGRESS broadcasts.
	 */
	public void download() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File file = new File(downloadFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File downloadFile = new File(downloadFilePath+fileName);
				if(downloadFile.exists()){
					downloadFile.delete();
				}
				DownloadTask task = new DownloadTask(filePath,Integer.valueOf(3),downloadFilePath+fileName);
				task.start();
			}
		} catch (Exception ex) {
			Intent progressIntent = new Intent();
			progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
			progressIntent.putExtra("PackageName",context.getPackageName());
			progressIntent.putExtra("Message","ERROR");
			context.sendBroadcast(progressIntent);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Restores only when the saved restore flag is "true" and the recovered flag is "false". The
	 * copy runs one second later on the calling thread's looper, with source and destination
	 * swapped relative to backup. The recovered flag, the config deletion and the notice happen
	 * immediately, and the service is stopped in every case.
	 */
	public boolean restoreFile(final String soureDir,final String destDir){
		boolean result = true;
			String isRestore = UpdateSettings.getSetting("update_backup", context, UpdateSettingsName.RECOVERY_DATA);
			String recovered = UpdateSettings.getSetting("update_backup", context, UpdateSettingsName.RECOVERYED);
			if (isRestore != null && "true".equals(isRestore) && recovered != null && "false".equals(recovered)) {
				new Handler().postDelayed(new Runnable() { 
		            @Override  
		            public void run() {
				    	List<String> sourceDir = new ArrayList<String>();
						List<String> causeDir = new ArrayList<String>();
						String[] sourcePathArray = soureDir.split(";");
						String[] destPathArray = destDir.split(";");
						int i = 0;
						if(sourcePathArray != null){
							for(i = 0;i < sourcePathArray.length; i++){
								sourceDir.add(sourcePathArray[i]);
							}
						}
						if(destPathArray != null){
							for(i = 0;i < destPathArray.length; i++){
								causeDir.add(destPathArray[i]);
							}
						}
						
						Intent backupIntent = new Intent();
						backupIntent.setAction("com.garvabex.update.RESTORE_PROGRESS");
				    	backupIntent.putExtra("PackageName",context.getPackageName());
						backupIntent.putExtra("Action","CLOSE");

						List<String> files = new ArrayList<String>();
						if(sourceDir.size() == causeDir.size() && sourceDir.size() != 0 && !"".equals(sourceDir.get(0))){
							files = backupOrRestoreFile(causeDir,sourceDir);
							backupIntent.putExtra("Message","成功恢复:"+files.size()+"个文件!");
						}
				    	context.sendBroadcast(backupIntent);
		            }  
		        }, 1000); 
				result = true;
				// Marked done before the delayed copy runs, so a second call does not restore
				// again.
				UpdateSettings.setSetting(context,UpdateSettingsName.RECOVERYED, "true");
				deleteConfigFile();
				notifyThisNew();
			}
			closeService();
		return result;
	}
	/**
	 * Downloads the package on its own thread, either as one stream over the adb link or in byte
	 * ranges through FileDownloadThread, and reports progress through broadcasts.
	 */
	class DownloadTask extends Thread {
		private int threadNum = 5;
		/**
		 * Counts one-second polls in which some part was still unfinished; exceeding retryTimes
		 * ends the wait with an error.
		 */
		private int downloadTimes = 0;
		private int blockSize;
		private int downloadSizeMore;
		String urlStr;
		String fileName;
		String threadNo;
		public DownloadTask(String urlStr, int threadNum, String fileName) {
			// The address is resolved through convertUrl when the task is built, so the adb choice
			// made here holds for the whole download.
			this.urlStr = convertUrl(urlStr);
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// run uses one range thread whatever count the constructor received.
			threadNum = 1;
			if(SyncUtil.isAdbServiceConnect(context)){
				downloadSingleThread();
			}else{
				FileDownloadThread[] fds = new FileDownloadThread[threadNum];
				try {
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					if (conn.getResponseCode() == 200) {
						// getContentLength returns -1 when the server sends no length, which then
						// feeds the range split below.
						fileSize = conn.getContentLength();
						// Splits the length into equal blocks with the remainder kept aside. For
						// 1000 bytes and one thread the block is 1000, the remainder 0, and the
						// single range is 0 to 1000, since the last range always ends at fileSize.
						blockSize = fileSize / threadNum;
						downloadSizeMore = fileSize % threadNum;
						File file = new File(fileName);
						CountDownLatch threadSignal = new CountDownLatch(threadNum);
						// 启动多线程
						for (int i = 0; i < threadNum; i++) {
							int startPosition = i * blockSize;
							int endPosition = (i + 1) * blockSize - 1;
							if (i == threadNum - 1) {
								endPosition = fileSize;
							}
							Log.i(TAG, "file/url:" + file + "/" + url + "/" + startPosition + "/" + endPosition);
							FileDownloadThread fdt = new FileDownloadThread(url, file, startPosition, endPosition, threadSignal, fileSize);
							fdt.setName("Thread" + i);
							fdt.start();
							fds[i] = fdt;
						}
						// Blocks until the latch handed to the range threads reaches zero before
						// polling starts.
						threadSignal.await();
						boolean finished = false;
						while (!finished) {
							downloadedSize = downloadSizeMore;
							finished = true;
							for (int i = 0; i < fds.length; i++) {
								downloadedSize += fds[i].getDownloadSize();
								Log.i(TAG, "getDownloadSize:" + fds[i].getDownloadSize());
								if (!fds[i].isFinished()) {
									finished = false;
								}
							}
							// Percentage of fileSize, cut toward zero; 500 of 1000 bytes gives 50.
							int progress = (Double.valueOf((downloadedSize*1.0/fileSize) * 100)).intValue();
							if(!finished){
								downloadTimes ++;
							}
							// With retryTimes 10, the eleventh unfinished poll sends the error
							// broadcast, about eleven seconds after polling began.
							if(downloadTimes > retryTimes){
								Intent progressIntent = new Intent();
								progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
								progressIntent.putExtra("PackageName", context.getPackageName());
								progressIntent.putExtra("Progress",progress);
								progressIntent.putExtra("Message","ERROR");
								progressIntent.putExtra("error_message", "下载更新文件出现问题，请检查网络!");
								context.sendBroadcast(progressIntent);
								finished = true;
							}else{
								Intent progressIntent = new Intent();
								progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
								progressIntent.putExtra("PackageName", context.getPackageName());
								progressIntent.putExtra("Progress",progress);
								context.sendBroadcast(progressIntent);
							}
							sleep(1000);
						}					
					} else {
						String error_message = String.format("下载%s出错，错误：%s，错误码：%s", urlStr,  conn.getResponseMessage(),  conn.getResponseCode());
						Intent progressIntent = new Intent();
						progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
						progressIntent.putExtra("PackageName", context.getPackageName());
						progressIntent.putExtra("Message","ERROR");
						progressIntent.putExtra("error_message", error_message);
						context.sendBroadcast(progressIntent);
					}
				} catch (InterruptedException e) {
					String error_message = String.format("下载%s出错，线程出现阻塞", urlStr, e.getMessage());
					Intent progressIntent = new Intent();
					progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
					progressIntent.putExtra("PackageName", context.getPackageName());
					progressIntent.putExtra("Message","ERROR");
					progressIntent.putExtra("error_message", error_message);
					context.sendBroadcast(progressIntent);
				} catch (IOException e) {
					String error_message = String.format("下载%s出错，读取文件失败",  urlStr);
					Intent progressIntent = new Intent();
					progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
					progressIntent.putExtra("PackageName", context.getPackageName());
					progressIntent.putExtra("Message","ERROR");
					progressIntent.putExtra("error_message", error_message);
					context.sendBroadcast(progressIntent);
					e.printStackTrace();
				} finally {
					// Runs on every exit path, so range threads are told to stop even after an
					// error or timeout.
					for (int i = 0; i < fds.length; i++) {
						FileDownloadThread fdt = fds[i];
						if (fdt != null) {
							fdt.forceStop();
						}
					}
				}
			}
		}
		
		/**
		 * Used over the adb link. It streams the whole response into the target file in 1 KB
		 * chunks and reports only 100 on success or an error on IOException, with no progress in
		 * between.
		 */
		public void downloadSingleThread(){
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(fileName);
				byte[] bt = new byte[1024];
				int i = 0;
				while((i = is.read(bt)) > 0){
					fos.write(bt, 0, i);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				String error_message = String.format("下载%s出错，错误：%s", urlStr, e.getMessage());
				Intent progressIntent = new Intent();
				progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
				progressIntent.putExtra("PackageName", context.getPackageName());
				progressIntent.putExtra("error_message", error_message);
				progressIntent.putExtra("Message","ERROR");
				context.sendBroadcast(progressIntent);
				return;
			} finally{
				// Disconnects on both the success and the error path; the success broadcast below
				// is reached only when no exception occurred.
				if (conn != null) {
					conn.disconnect();
				}
			}
			Intent progressIntent = new Intent();
			progressIntent.setAction("com.garvabex.update.DOWNLOAD_PROGRESS");
			progressIntent.putExtra("PackageName", context.getPackageName());
			progressIntent.putExtra("Progress",100);
			context.sendBroadcast(progressIntent);
		}
	}

}
