/*
 * Checks helper rules the app depends on, running under Robolectric with an application whose
 * onCreate does nothing. The first two tests check that EncodeDecode round-trips values and turns
 * null or empty input into "", and that JSONUtils answers "" for missing keys, JSON null values, a
 * null object and text that is not JSON. The third test starts an HTTPS server on the epo.server
 * address with the key from /server.p12. It then requires the app's own HttpClient to get that
 * server's answer for two literal host addresses.
 */
package com.tortavel.epo.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garvabex.update.util.JSONUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tortavel.epo.EpoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilRulesTest.QuietApplication.class)
public class UtilRulesTest {

	/**
	 * EpoApplication without its start-up work (auto login, services); it still publishes
	 * mApplication, from which HttpClientHelper reads assets/server.crt.
	 */
	public static class QuietApplication extends EpoApplication {
		@Override
		public void onCreate() {
		}
	}

	@Test
	public void storedValuesDecodeBackAndAbsentOnesToEmpty() {
		// The value mixes digits, a space, Chinese characters and the query characters & and =, so
		// the round trip covers non-ASCII text and separators.
		String value = "13800000000 密码&=";
		String stored = EncodeDecode.encode(value);
		assertNotEquals(value, stored);
		assertEquals(value, EncodeDecode.decode(stored));
		// Both a null and an empty stored value decode to "".
		assertEquals("", EncodeDecode.decode(null));
		assertEquals("", EncodeDecode.decode(""));
	}

	@Test
	public void missingKeysAndBadJsonGiveEmpty() throws Exception {
		JSONObject obj = JSONUtils.getJSONObject("{\"verCode\":\"3\",\"restoreData\":null}");
		assertEquals("3", JSONUtils.getJSONObjectValue(obj, "verCode").toString());
		assertEquals("", JSONUtils.getJSONObjectValue(obj, "verName").toString());
		// A key whose value is JSON null gives "", the same as the missing key verName.
		assertEquals("", JSONUtils.getJSONObjectValue(obj, "restoreData").toString());
		assertEquals("", JSONUtils.getJSONObjectValue(null, "verName").toString());
		// Text that is not JSON gives an empty object (length 0) instead of an exception, so a
		// lookup on it still gives "".
		JSONObject bad = JSONUtils.getJSONObject("<html>not json");
		assertEquals(0, bad.length());
		assertEquals("", JSONUtils.getJSONObjectValue(bad, "verCode").toString());
	}

	/**
	 * With epo.server set (surefire sets it) the code's server addresses reach a local HTTPS server
	 * on that address that holds the key of assets/server.crt.
	 */
	@Test
	public void serverAddressesReachTheLocalServer() throws Exception {
		char[] password = "epostand".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = UtilRulesTest.class.getResourceAsStream("/server.p12");
		try {
			// The same password array opens the store here and unlocks its private key in
			// kmf.init.
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only key managers are given; a null trust-manager array and a null SecureRandom make the
		// context use the defaults, and the server does not ask clients for certificates.
		sslContext.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the system choose a free port, which is read back below; a backlog of 0
		// leaves the queue length to the system.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("epo.server")), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The body repeats the request path after "local ", so the assertion shows both
				// that this server answered and which path reached it.
				byte[] body = ("local " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				// Closing the response stream completes the exchange.
				out.close();
			}
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			// This is the client the app itself uses, so the TLS handshake with the key from
			// server.p12 has to succeed through the app's own certificate handling.
			HttpClient client = HttpClientHelper.getHttpClient();
			// The 5 s limits make a connection that does not get through fail the test instead of
			// hanging it.
			client.getParams().setParameter("http.connection.timeout", 5000);
			client.getParams().setParameter("http.socket.timeout", 5000);
			// Neither literal address is the one the server is bound to, yet both must return the
			// "local" body, so every request has to be routed to the epo.server address.
			for (String host : new String[] {"203.0.113.20", "203.0.113.10"}) {
				HttpResponse rsp = client.execute(new HttpGet("https://" + host + ":" + port + "/epo/intf/ping.action"));
				assertEquals(200, rsp.getStatusLine().getStatusCode());
				assertEquals("local /epo/intf/ping.action", EntityUtils.toString(rsp.getEntity()));
			}
		} finally {
			// This sits in finally so that a failed assertion still frees the port; a delay of 0
			// stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
