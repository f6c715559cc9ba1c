package com.tortavel.epo.until;

import android.util.Log;

import com.tortavel.epo.EpoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The one HttpClient shared by all tasks. Its pooled connection manager is thread-safe, so tasks
 * may post at the same time. https trusts the certificate in assets/server.crt, with hostname
 * verification. When the system property epo.server is set, the server addresses the code names
 * are resolved to that address instead; no URL changes.
 */
public class HttpClientHelper {

	private static final String TAG = "HttpClientHelper";

	/* 代码中写死的服务器地址 */
	private static final List<String> SERVER_HOSTS = Arrays.asList(Const.SERVER_HOST, "203.0.113.10", "10.10.62.96");

	private static HttpClient mHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			params.setParameter("http.connection.timeout", Const.SOCKET_TIMEOUT_VALUE);
			params.setParameter("http.socket.timeout", Const.SOCKET_TIMEOUT_VALUE);

			final ServerDnsResolver resolver = new ServerDnsResolver(System.getProperty("epo.server"));
			// Socket factories that resolve names themselves use the same mapping.
			HostNameResolver nameResolver = new HostNameResolver() {
				@Override
				public InetAddress resolve(String host) throws IOException {
					return resolver.resolve(host)[0];
				}
			};
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", new PlainSocketFactory(nameResolver), 80));
			registry.register(new Scheme("https", createSSLSocketFactory(nameResolver), 443));

			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry, resolver);
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			mHttpClient = new DefaultHttpClient(manager, params);
		}
		return mHttpClient;
	}

	/**
	 * 信任assets/server.crt中的证书（下载的证书放到项目中的assets目录中）。If it cannot be loaded
	 * the system trust store is used.
	 */
	private static SSLSocketFactory createSSLSocketFactory(HostNameResolver nameResolver) {
		InputStream ins = null;
		try {
			ins = EpoApplication.mApplication.getAssets().open("server.crt");
			Certificate cer = CertificateFactory.getInstance("X.509").generateCertificate(ins);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
			return new SSLSocketFactory(SSLSocketFactory.TLS, null, null, keyStore, null, nameResolver);
		} catch (Exception e) {
			Log.e(TAG, "server.crt not loaded", e);
			return SSLSocketFactory.getSocketFactory();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves SERVER_HOSTS to the server given by epo.server, when it is set; every other name
	 * resolves as usual. The address keeps the name it was asked for, so the certificate is
	 * checked against the host of the URL.
	 */
	private static class ServerDnsResolver implements DnsResolver {

		private final String mServer;

		ServerDnsResolver(String server) {
			mServer = (server == null || server.trim().length() == 0) ? null : server.trim();
		}

		@Override
		public InetAddress[] resolve(String host) throws UnknownHostException {
			if (mServer != null && SERVER_HOSTS.contains(host)) {
				return new InetAddress[] { InetAddress.getByAddress(host, InetAddress.getByName(mServer).getAddress()) };
			}
			return SystemDefaultDnsResolver.INSTANCE.resolve(host);
		}
	}
}
