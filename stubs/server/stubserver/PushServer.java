// Stand-in for the utility's UDP push server. A client registers with "AC 01 lenHi lenLo token"
// (and repeats it as its heartbeat); the server remembers token -> source address and pushes
// "AC 03 lenHi lenLo <GBK text>" to it. A small HTTP control server hands it the messages:
//   GET /push?text=...[&token=...]   push to every registered client, or to one token
//   GET /clients                     the registered tokens and their addresses
// Run: java -cp <classes>:<gson> stubserver.PushServer <host> <udpPort> <controlPort>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushServer {

	private static final int MAX_TEXT = 251; // the client reads at most 255 bytes

	private final DatagramSocket socket;
	private final Map<String, SocketAddress> clients = new LinkedHashMap<>();

	public PushServer(String host, int udpPort, int controlPort) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(host, udpPort));
		HttpServer control = HttpServer.create(new InetSocketAddress(host, controlPort), 10);
		control.createContext("/push", this::push);
		control.createContext("/clients", this::clients);
		control.start();
		Thread t = new Thread(this::receive, "push-udp");
		t.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: PushServer <host> <udpPort> <controlPort>");
			System.exit(2);
		}
		new PushServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		System.out.println("Stand-in push server: udp " + args[0] + ":" + args[1] + ", control http://" + args[0] + ":" + args[2] + "/");
	}

	private void receive() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				int n = p.getLength() >= 4 ? ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF) : -1;
				if ((buf[0] & 0xFF) != 0xAC || buf[1] != 0x01 || n < 1 || n > p.getLength() - 4) continue;
				String token = new String(buf, 4, n, StandardCharsets.US_ASCII);
				synchronized (clients) {
					if (!p.getSocketAddress().equals(clients.put(token, p.getSocketAddress())))
						System.out.println("registered " + token + " at " + p.getSocketAddress());
				}
			} catch (IOException e) {
				System.err.println("push receive: " + e);
			}
		}
	}

	private void push(HttpExchange x) throws IOException {
		Map<String, String> q = query(x);
		String text = q.get("text"), token = q.get("token");
		byte[] gbk = text == null ? new byte[0] : text.getBytes(Charset.forName("GBK"));
		if (gbk.length == 0 || gbk.length > MAX_TEXT) {
			answer(x, 400, "text must be 1.." + MAX_TEXT + " GBK bytes\n");
			return;
		}
		byte[] packet = new byte[gbk.length + 4];
		packet[0] = (byte) 0xAC;
		packet[1] = 0x03;
		packet[2] = (byte) (gbk.length >> 8);
		packet[3] = (byte) gbk.length;
		System.arraycopy(gbk, 0, packet, 4, gbk.length);
		int sent = 0;
		synchronized (clients) {
			for (Map.Entry<String, SocketAddress> c : clients.entrySet())
				if (token == null || token.equals(c.getKey())) {
					socket.send(new DatagramPacket(packet, packet.length, c.getValue()));
					sent++;
				}
		}
		answer(x, sent > 0 ? 200 : 404, "sent to " + sent + " client(s)\n");
	}

	private void clients(HttpExchange x) throws IOException {
		StringBuilder b = new StringBuilder();
		synchronized (clients) {
			for (Map.Entry<String, SocketAddress> c : clients.entrySet()) b.append(c.getKey()).append(' ').append(c.getValue()).append('\n');
		}
		answer(x, 200, b.toString());
	}

	private static Map<String, String> query(HttpExchange x) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		String s = x.getRequestURI().getRawQuery();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static void answer(HttpExchange x, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) x.getResponseBody().write(b);
		x.close();
	}
}
