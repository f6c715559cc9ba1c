package com.tortavel.epo.until;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Net {

	/**
	 * 下载网络资源。A plain GET through the shared client of HttpClientHelper, so the server
	 * certificate and addresses are handled as for the posts of HttpConnUtil. Throws on a non-2xx
	 * status or an empty body.
	 */
	public byte[] downloadResource(Context context, String url) throws IOException {
		HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode < 200 || statusCode >= 300 || entity == null) {
			EntityUtils.consume(entity);
			throw new IOException("download failed, status " + statusCode + ": " + url);
		}
		return EntityUtils.toByteArray(entity);
	}
}
