/*
 * Sends one form or multipart POST at a time and keeps its result for the reader methods. Callers
 * fill the parameter and header maps, then call a post overload. They then read the latest
 * response through getStatusCode, getResponseText, checkRspStatus, getResponseData, getContentType
 * or getInputStream. Each post checks connectivity first, applies mTimeout to the client, clears
 * the cached text and replaces mHttpPost and mHttpResponse, so the readers always describe the
 * most recent call. getResponseText reads the entity to its end and caches the result. For any one
 * response, use either the text readers or getInputStream, not both.
 */
package com.tortavel.epo.until;

import android.R;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tortavel.epo.model.DownImageParam;
import com.tortavel.epo.model.ResponseVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnUtil {

	/**
	 * Replaced on every post; cancle aborts whichever request was built last, which lets another
	 * thread interrupt a blocking execute.
	 */
	private HttpPost mHttpPost; /* 当前的POST请求 */

	private HttpResponse mHttpResponse = null; /* 返回的HTTP请求结果 */
	/**
	 * Reset to null at the start of each post and filled lazily by getResponseText, so repeated
	 * reads of one response do not read the entity twice.
	 */
	private String mRspText = null; /* 返回的文本数据 */

	private int mTimeout = Const.SOCKET_TIMEOUT_VALUE; /*Socket的timeout值，单位是ms*/

	private Context mContext; /* 当前上下文 */
	private ConnectivityManager mConnectivityManager; /* 用于网络状态检测的变量 */

	/**
	 * Holds the JSON of the last object passed to putParam.
	 */
	private String fileParam = "";
	/**
	 * A HashMap, so the order of form fields in the request body is not fixed.
	 */
	private HashMap<String, String> paramsMap = new HashMap<String, String>(); /* 请求参数的Map */
	/**
	 * Sent on every later post; clearParams and removeParam do not touch this map.
	 */
	private HashMap<String, String> paramsHeader = new HashMap<String, String>(); /* 请求header */
	
	public static String ImageAction = "https://203.0.113.20:8090/epo/intf/bill!getBillDetailImage.action?";

	/**
	 * The context must be non-null; it supplies the ConnectivityManager and the assets used by
	 * registerCer.
	 */
	public HttpConnUtil(Context context) {
		 mContext = context;
		 mConnectivityManager =
		 (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns normally only when there is an active network that reports itself available.
	 */
	private void isNetworkAvailable() throws NetworkErrorException {
		 NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
		 if (ni == null || !ni.isAvailable()) {
		 throw new NetworkErrorException();
		 }
	}

	/**
	 * 加入Post的header参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setHeader(String key, String value) {
		// Blank or null keys are ignored. The key is trimmed but the value is stored as given, and
		// a repeated key replaces the earlier value.
		if (key == null || key.trim().length() == 0) {
			return;
		}
		String keyStr = key.trim();
		if (paramsHeader.containsKey(keyStr)) {
			paramsHeader.remove(keyStr);
		}
		paramsHeader.put(keyStr, value);
	}
	
	/**
	 * 加入参数，将对象转为json后以param为key保存到请求参数中。
	 * 
	 * @param obj
	 *            要提交的数据对象
	 */
	public void putParam(Object obj) {
		// Stores the Gson JSON under the fixed key "param"; an object with field a = 1 is sent as
		// param={"a":1}, replacing any previous "param".
		Gson gson = new Gson();
		fileParam = gson.toJson(obj);
		this.putParamExt("param", gson.toJson(obj));

	}

	/**
	 * 加入键值参数，相同key的参数会被替换。
	 * 
	 * @param key
	 * @param value
	 */
	public void putParamExt(String key, String value) {
		// Keys are trimmed, so " id " and "id" share one slot; a null value is stored as-is.
		if (key == null || key.trim().length() == 0) {
			return;
		}
		String keyStr = key.trim();
		if (paramsMap.containsKey(keyStr)) {
			paramsMap.remove(keyStr);
		}
		paramsMap.put(keyStr, value);
	}

	/**
	 * 根据key移除参数
	 * 
	 * @param key
	 */
	public void removeParam(String key) {
		if (key == null || key.trim().length() == 0) {
			return;
		}
		String keyStr = key.trim();
		if (paramsMap.containsKey(keyStr)) {
			paramsMap.remove(keyStr);
		}
	}

	/**
	 * 清除所有参数
	 */
	public void clearParams() {
		paramsMap.clear();
	}

	/**
	 * Takes a snapshot of the map as a list. An empty map gives an empty list, which the form
	 * doPost treats as "no body".
	 */
	private ArrayList<BasicNameValuePair> createParam() {
		ArrayList<BasicNameValuePair> ret = new ArrayList<BasicNameValuePair>();
		if (!paramsMap.isEmpty()) {
			Set<String> keys = paramsMap.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				ret.add(new BasicNameValuePair(key, paramsMap.get(key)));
			}
		}
		return ret;
	}

	/**
	 * 设置socket超时时间，单位s
	 * 
	 * @param timeout_s
	 */
	public void setTimeout(int timeout_s) {
		// Takes seconds and clamps them to 5 to 120 before converting to ms: 3 gives 5000, 200
		// gives 120000, 30 gives 30000.
		if (timeout_s < Const.MIN_SOCKET_TIMEOUT_VALUE / 1000) {
			timeout_s = Const.MIN_SOCKET_TIMEOUT_VALUE / 1000;
		} else {
			if (timeout_s > Const.MAX_SOCKET_TIMEOUT_VALUE / 1000) {
				timeout_s = Const.MAX_SOCKET_TIMEOUT_VALUE / 1000;
			}
		}
		mTimeout = timeout_s * 1000; /*转化为ms*/
	}

	private HttpResponse doPost(String requestUrl, ArrayList<BasicNameValuePair> params)
			throws ClientProtocolException, IOException, SocketTimeoutException, NetworkErrorException,
			ConnectTimeoutException, ConnectionClosedException {
		// Cleared first so that a failure in a later step cannot leave the previous response's
		// text readable.
		mRspText = null;
		isNetworkAvailable(); /* 检测网络是否可用，不可用直接抛异常 */
		HttpClient hc = HttpClientHelper.getHttpClient();
		//先设置超时时间
		hc.getParams().setParameter("http.connection.timeout", mTimeout);
		hc.getParams().setParameter("http.socket.timeout", mTimeout);

		mHttpPost = new HttpPost(requestUrl);
		if (params.size() > 0) {
			// The entity is set only when there are parameters, so an empty map sends a POST with
			// no body; values are form-encoded as UTF-8.
			mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		
		if (!paramsHeader.isEmpty()) {
			Set<String> keys = paramsHeader.keySet();
			for (String key : keys) {
				mHttpPost.setHeader(key, paramsHeader.get(key));
			}
		}
		
		// The response is stored before being returned, so getStatusCode and the other readers can
		// read it without the caller passing it back.
		mHttpResponse = hc.execute(mHttpPost); /* 执行HTTP请求*/
		Log.i("Http Status", Integer.toString(mHttpResponse.getStatusLine().getStatusCode()));
		return mHttpResponse;
	}


	/**
	 * Loads the X.509 certificate server.crt from assets into an empty PKCS12 keystore from the
	 * "BC" provider. It builds an SSLSocketFactory that trusts that keystore and wraps it in an
	 * https Scheme on port 443. Returns null if any step throws, and always closes the asset
	 * stream.
	 */
	private Scheme registerCer() {
		Scheme sch = null;
		InputStream ins = null;
		try
		{
			ins = mContext.getAssets().open("server.crt"); // 下载的证书放到项目中的assets目录中

			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			Certificate cer = cerFactory.generateCertificate(ins);

			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);

			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
			sch = new Scheme("https", socketFactory, 443);
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (null != ins)
			{
				try
				{
					ins.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return sch;

	}

	/**
	 * Builds a multipart body instead of a form body. Each parameter becomes a UTF-8 text part.
	 * Each file becomes a file part named by the keyArray entry at the same index, so keyArray
	 * must be at least as long as fileArray, and fileArray must be non-null.
	 */
	private HttpResponse doPost(String requestUrl, ArrayList<BasicNameValuePair> params, File[] fileArray, String[] keyArray)
			throws ClientProtocolException, IOException, SocketTimeoutException, NetworkErrorException,
			ConnectTimeoutException, ConnectionClosedException {
		mRspText = null;

		isNetworkAvailable(); /* 检测网络是否可用，不可用直接抛异常 */
		HttpClient hc = HttpClientHelper.getHttpClient();
		//先设置超时时间
		hc.getParams().setParameter("http.connection.timeout", mTimeout);
		hc.getParams().setParameter("http.socket.timeout", mTimeout);

		mHttpPost = new HttpPost(requestUrl);

		MultipartEntity multiEntity = null;

		if (params.size() > 0) {
			if (multiEntity == null) {
				multiEntity = new MultipartEntity();
			}
			Iterator<BasicNameValuePair> iterator = params.iterator();
			while (iterator.hasNext()) {
				BasicNameValuePair item = iterator.next();
				multiEntity.addPart(item.getName(), new StringBody(item.getValue(), java.nio.charset.Charset.forName("UTF-8")));
			}
		}

		if (fileArray.length > 0) {
			if (multiEntity == null) {
				multiEntity = new MultipartEntity();
			}
			for (int i = 0; i < fileArray.length; i++) {
				// Null, missing, unreadable or zero-length files are skipped silently, so the
				// server may receive fewer file parts than were passed.
				if (fileArray[i] != null && fileArray[i].exists() && fileArray[i].canRead() && fileArray[i].length() > 0) {
					FileBody body = new FileBody(fileArray[i]);
					multiEntity.addPart(keyArray[i], body);
				}
			}
		}

		// With no parameters and no usable files, the entity stays null and the POST goes out
		// without a body.
		if (multiEntity != null) {
			mHttpPost.setEntity(multiEntity);
		}

		if (!paramsHeader.isEmpty()) {
			Set<String> keys = paramsHeader.keySet();
			for (String key : keys) {
				mHttpPost.setHeader(key, paramsHeader.get(key));
			}
		}

		mHttpResponse = hc.execute(mHttpPost); /* 执行HTTP请求*/
		Log.i("Http Status", Integer.toString(mHttpResponse.getStatusLine().getStatusCode()));
		return mHttpResponse;
	}

	/**
	 * 取消操作
	 */
	public void cancle() {
		// Does nothing before the first post; after that it aborts the most recent request, even
		// one that has already finished.
		if (mHttpPost != null) {
			mHttpPost.abort();
		}
	}

	/**
	 * 无文件提交，使用默认的Post参数
	 * 
	 * @param requestUrl
	 *            服务器地址
	 * @return 请求返回的HttpResponse
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetworkErrorException 
	 */
	public HttpResponse post(String requestUrl) throws SocketTimeoutException, ClientProtocolException, IOException, NetworkErrorException {
		// Uses the accumulated parameter map; the map is not cleared afterwards, so the next post
		// sends the same fields unless they are removed.
		ArrayList<BasicNameValuePair> params = createParam();
		return doPost(requestUrl, params);
	}

	/**
	 * 有文件提交，使用默认的Post参数
	 * 
	 * @param requestUrl
	 *            服务器地址
	 * @param fileArray
	 *            提交的文件列表
	 * @param keyArray
	 *            文件提交时对应的key
	 * @return 请求返回的HttpResponse
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetworkErrorException 
	 */
	public HttpResponse post(String requestUrl, File[] fileArray, String[] keyArray) throws SocketTimeoutException,
			ClientProtocolException, IOException, NetworkErrorException {
		ArrayList<BasicNameValuePair> params = createParam();
		return doPost(requestUrl, params, fileArray, keyArray);
	}

	/**
	 * 无文件提交，使用自定义的Post参数
	 * 
	 * @param requestUrl
	 *            服务器地址
	 * @param params
	 *            提交的Post参数列表
	 * @return 请求返回的HttpResponse
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetworkErrorException 
	 */
	public HttpResponse post(String requestUrl, ArrayList<BasicNameValuePair> params) throws SocketTimeoutException,
			ClientProtocolException, IOException, NetworkErrorException {
		// The given list is sent instead of the map, and the map is left unchanged.
		return doPost(requestUrl, params);
	}

	/**
	 * 有文件提交，使用自定义的Post参数
	 * 
	 * @param requestUrl
	 *            服务器地址
	 * @param params
	 *            提交的Post参数列表
	 * @param fileArray
	 *            提交的文件列表
	 * @param keyArray
	 *            文件提交时对应的key
	 * @return 请求返回的HttpResponse
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetworkErrorException 
	 */
	public HttpResponse post(String requestUrl, ArrayList<BasicNameValuePair> params, File[] fileArray, String[] keyArray)
			throws SocketTimeoutException, ClientProtocolException, IOException, NetworkErrorException {
		return doPost(requestUrl, params, fileArray, keyArray);
	}

	/**
	 * 获取请求结果的http返回码
	 * 
	 * @return
	 */
	public int getStatusCode() {
		// Returns -1 when no post has completed. For a non-2xx code it logs the body through
		// getResponseText, which caches the text and consumes the entity.
		int stsCode = -1;
		if (mHttpResponse != null) {
			stsCode = mHttpResponse.getStatusLine().getStatusCode();
			/* 返回结果非可用时，打印返回的文本数据，如有有服务器端的异常信息返回也能看到，方便查错 */
			if ((stsCode < 200) || (stsCode >= 300)) {
				Log.e("HttpConnUtil", getResponseText());
			}
		}

		return stsCode;
	}

	/**
	 * 检查响应的状态，rspHeader中的code不在200到299之间或响应无法解析时抛出异常
	 * 
	 * @throws ResponseException
	 */
	public void checkRspStatus() throws ResponseException {
		// Expects a JSON body like {"rspHeader":{"code":"200","msg":"..."}}. Codes 200 to 299
		// pass; "500" throws with the server's msg. Missing text, malformed JSON, a missing field
		// or a non-numeric code throw the default-message ResponseException.
		JSONObject jsonObj;
		String rspText = getResponseText();
		ResponseException re = null;
		int code = -1;

		if (rspText != null) {
			try {
				jsonObj = new JSONObject(rspText);
				code = Integer.parseInt(jsonObj.getJSONObject("rspHeader").getString("code"));
				if (code < 200 || code >= 300) {
					String msg = jsonObj.getJSONObject("rspHeader").getString("msg");
					re = new ResponseException(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				re = new ResponseException();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				re = new ResponseException();
			}
		} else {
			re = new ResponseException();
		}
		if (re != null) {
			throw re;
		}
	}

	/**
	 * 获取服务器端返回的ResponseVo
	 * 
	 * @return
	 */
	public ResponseVo getResponseData() {
		// Returns null when there is no text, for example for an image response. If Gson cannot
		// parse the text, it returns a fallback ResponseVo built from a fixed code and message
		// instead of throwing.
		ResponseVo ret = null;
		String rspText = getResponseText();
		if (rspText != null) {
			Gson gson = new Gson();
			try {
				ret = gson.fromJson(rspText, ResponseVo.class);
			} catch (Exception e) {
				ret = new ResponseVo("101", "发生未知错误");
			}
		}
		return ret;
	}
	
	/**
	 * 获取返回的文本数据，图片类型的响应返回null
	 * 
	 * @return
	 */
	public String getResponseText() {
		// Returns the cached text when present. Otherwise it decodes the entity and caches the
		// result, logging the body only for 2xx responses. Read errors leave both the cache and
		// the result null.
		String ret = null;

		if (mRspText != null) {
			ret = mRspText;
		} else {
			if (null != mHttpResponse) {
				HttpEntity entity = mHttpResponse.getEntity();
				if (entity != null) {
					Header contentType = entity.getContentType();
					if (contentType != null) {
						Log.i("Content-Type", entity.getContentType().getValue());
					} 

					// Only an exact, case-insensitive "image/JPEG" Content-Type is treated as an
					// image; a value with parameters such as a charset suffix is decoded as text.
					if (contentType != null && entity.getContentType().getValue().equalsIgnoreCase(Const.RSP_TYPE_IMAGE)) {
						return ret;
					}

					// UTF-8 is only the fallback handed to EntityUtils, which uses a charset named
					// in Content-Type when one is given. Content-Encoding is logged but never
					// applied.
					String charset = "UTF-8";

					/* 获取HTTP返回的文本数据的编码 */
					if (entity.getContentEncoding() == null) {

					} else {
						Log.i("Content-Encoding", entity.getContentEncoding().getValue());
					}

					try {
						/* 把HTTP获得的数据转换为字符串，方便后续json操作 */
						mRspText = EntityUtils.toString(entity, charset);
						ret = mRspText;
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int stsCode = mHttpResponse.getStatusLine().getStatusCode();
					if (mRspText != null && stsCode >= 200 && stsCode < 300) {
						Log.i("HttpConnUtil", mRspText);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * 获取返回的Content-Type
	 * 
	 * @return
	 */
	public String getContentType() {
		// Null when there is no response, no entity or no Content-Type header.
		String strType = null;
		try {
			if (mHttpResponse != null) {
				HttpEntity entity = mHttpResponse.getEntity();
				if (entity != null && entity.getContentType() != null) {
					strType = entity.getContentType().getValue();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return strType;
	}

	/**
	 * 获取stream类型的响应结果。
	 * 
	 * @return InputStream类型。
	 */
	public InputStream getInputStream() {
		// Hands back the raw entity stream, which the caller must read and close. It returns null
		// when there is no response or entity, or when getContent fails.
		InputStream in = null;
		try {
			if (mHttpResponse != null) {
				HttpEntity entity = mHttpResponse.getEntity();
				if (entity != null) {
					in = entity.getContent();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Null or empty values are dropped. Values are URL-encoded but names are not, and pairs are
	 * joined with &. For a=1, b="", c="x y" the result is "a=1&c=x+y"; null or empty input gives
	 * "".
	 */
	public static String buildQueryString(List<NameValuePair> getParams) {
		String queryString = "";
		if (getParams != null && getParams.size() > 0) {
			String tempParamters = "";
			for (int i = 0; i < getParams.size(); i++) {
				NameValuePair nameValuePair = getParams.get(i);
				if (!TextUtils.isEmpty(nameValuePair.getValue()))
					tempParamters += "&" + nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue());
			}
			/* 去掉开头的& */
			if (tempParamters.length() > 0) {
				queryString = tempParamters.substring(1);
			}
		}
		return queryString;
	}

	/**
	 * Returns the Gson JSON of param without URL-encoding, or "" for null.
	 */
	public static String buildQueryString(DownImageParam param) {
		String queryString = "";
		if (param != null) {
			Gson gson = new Gson();
			queryString = gson.toJson(param);
		}
		return queryString;
	}

	/**
	 * Looks up the field by reflection in the platform's android.R.drawable, because android.R is
	 * imported, not an app resource class. Returns 0 when the name is absent or the lookup fails.
	 */
	public static int getResourceId(String name) {
		int ret = 0;
		try {
			Field field = R.drawable.class.getField(name);
			ret = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {

		}
		return ret;
	}


}
