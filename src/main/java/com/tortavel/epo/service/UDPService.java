/*
 * Keeps a UDP link to a push server. startService binds a static DatagramSocket and starts two
 * threads: one sends a single datagram carrying the token, and the other runs the receive loop in
 * run. Received datagrams with command byte 0x03 carry GBK text, which parserData passes to
 * YateInterfaceService in an Intent. closeService clears the loop flag and closes the socket, so
 * the blocked receive fails and run exits. Set the token before startService, because sendPacket
 * reads its length.
 */
package com.tortavel.epo.service;

import android.content.Intent;
import android.util.Log;

import com.tortavel.epo.EpoApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class UDPService implements Runnable {
	
	private static final String TAG = "UDPService";
	public static final String UNSOCKET = "socket 's null";
	/**
	 * Static, so every instance shares it, including one made by bootService; startService,
	 * closeConnection and closeService all act on this one socket.
	 */
	private static DatagramSocket socket;
	private static UDPService INSTANCE = new UDPService();
	/**
	 * True only while run's receive loop is active; startService returns early while it is set.
	 */
	private boolean loop;
	private String udpHost = "203.0.113.20";
	private int udpPort = 12345;
	private EpoApplication application;
	private String token;
	/**
	 * Milliseconds once setTimerInterval succeeds; 0 until then.
	 */
	private int timerInterval;

	private UDPService() {
		super();
		// Read once, so this holds whatever EpoApplication.mApplication was when the instance was
		// built, including for the instance made at class load.
		application = EpoApplication.mApplication;
	}
	
	public static void bootService(){
		// The new instance starts with the default host and port, no token and interval 0; the
		// static socket is left as it is.
		INSTANCE = new UDPService();
	}
	
	private static void initFile()
	{
		
	}
	
	/**
	 * Takes seconds and stores milliseconds: "45" gives 45000. An unparsable string leaves the
	 * previous value.
	 */
	public void setTimerInterval(String string){
		try {
			timerInterval = Integer.parseInt(string);
			timerInterval *=1000;
		}catch (Exception e) {
			
		}
	}
	
	public int getTimerInterval(){
		// Enforces a 30-second floor: a stored 10000 or 0 both return 30000.
		return timerInterval>=30000?timerInterval:30000;
	}
	
	public void setUDPServer(String server){
		try {
			// Only a "host:port" string applies, e.g. "host:9000". No colon or several colons
			// changes nothing. The host is assigned before the port is parsed, so a non-numeric
			// port changes only the host.
			String[] tmp = server.split(":");
			if(tmp.length == 2){
				udpHost = tmp[0];
				udpPort = Integer.parseInt(tmp[1]);
			}
		}catch (Exception e) {
			
		}
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public static UDPService getInstance() {
		return INSTANCE;
	}

	/**
	 * Closes and clears the socket but leaves loop unchanged.
	 */
	public void closeConnection() {
		if(socket != null){
			try {
				socket.close();
			} catch (Exception e) {}
			socket = null;
		}
	}

	public void startService() {
		if(loop == true || udpHost==null){
			return;
		}
		
		Log.d(TAG, "startService");
		UDPService.writeLog("startService");
		// Closes any earlier socket first so the port can be bound again.
		if(socket != null){
			try {
				socket.close();
			} catch (Exception e) {}
			socket = null;
		}
		try {
			// Binds the local port to the same number as the remote port. If binding fails, the
			// error is only logged and neither thread starts.
			socket = new DatagramSocket(udpPort);
			new Thread() {
				public void run() {
					sendPacket();
				}
			}.start();
			
			new Thread(this).start();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		
		
	}
	
	/**
	 * Returns null on success, UNSOCKET when there is no socket, or the exception message.
	 */
	public String sendPacket() {
		String msg = null;
		if (socket == null) {
			UDPService.writeLog(UNSOCKET);
			msg = UNSOCKET;
		}else{
		
			try {
				byte[] data = createpacket((byte) 0xac, (byte) 1,
						(short) token.length(), token.getBytes());
				// 发送数据
				DatagramPacket dp = new DatagramPacket(data, data.length,
						InetAddress.getByName(udpHost), udpPort);
				socket.send(dp);
				UDPService.writeLog("sendPacket");
				Log.d(TAG, "sendPacket:" + socket.getLocalPort() + ","+ socket.getPort());
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
		}
		return msg;
	}
	
	/**
	 * Big-endian: 300 becomes {0x01, 0x2C}.
	 */
	private byte[] shortToBytes(short sNum) { 
		byte[] bytesRet = new byte[2]; 
		bytesRet[0] = (byte)((sNum >> 8) & 0xFF); 
		bytesRet[1] = (byte)(sNum &0xFF); 
		return bytesRet; 
	} 
	
	/**
	 * Masks each byte, so the result is unsigned, 0 to 65535: {0xFF, 0xFF} gives 65535, not -1.
	 */
	private int bytesToShort(byte[] bytes){ 
		int sun = 0x0000; 
		sun |= bytes[0] & 0xFF; 
		sun = sun << 8; 
		sun |= bytes[1] & 0xFF; 
		return sun; 
	}
	
	/**
	 * Layout is flag, command, two-byte length, then len bytes of buf. Token "abc" gives AC 01 00
	 * 03 61 62 63. Any exception returns null.
	 */
	private byte[] createpacket(byte flag,byte cmd,short len,byte[] buf) {
		byte[] pakcet = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(new byte[] { flag });
			baos.write(new byte[] { cmd });
			baos.write(shortToBytes(len));
			baos.write(buf,0, len);
			pakcet = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
		}
		return pakcet;
	}
	
	public boolean isRunning(){
		return loop;
	}

	@Override
	public void run() {
		loop = true;
		try {
			Log.d("udpdebug", "message");
			// Datagrams longer than 255 bytes are cut to 255.
			byte[] buf = new byte[255];
			for(int i=0;i < buf.length;i++){
				buf[i]=0;
			}
			// 创建数据收包的packet
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			while (loop) {
				Log.d("udpdebug", "message2");
				// 接收一个包
				socket.receive(dp);
				
				Log.d("udpdebug", "message3");
				parserData(dp.getData(),dp.getOffset(),dp.getLength());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after a socket error or closeService, so startService can start again.
		loop = false;
	}
	
	/**
	 * Reads a header byte, which is ignored, and a command byte; only command 0x03 is handled. For
	 * a 9-byte datagram, a length field of 5 is accepted and 6 is dropped. The text is copied from
	 * index 4 of data.
	 */
	private void parserData(byte[] data,int offset,int len){
		ByteArrayInputStream bais  = new ByteArrayInputStream(data);
		try {
			byte[] head = new byte[1];
			bais.read(head);
			byte[] cmd = new byte[1];
			bais.read(cmd);
			
			if(cmd[0] == 0x03){
				byte[] lengthData = new byte[2];
				bais.read(lengthData);
				int contentLength = bytesToShort(lengthData);
				if (len < 4 || contentLength > len - 4) {
					return;
				}
				byte[] strData = new byte[contentLength];
				for(int i=0;i < strData.length;i++){
					strData[i]=0;
				}
				System.arraycopy(data, 4, strData, 0, contentLength);
				String str = new String(strData,"GBK");
				Log.d(TAG, "receive: " + str);
				UDPService.writeLog("receive: " + str);
				Intent intent = new Intent("cn.hiluo.push.message");
				intent.putExtra("alert", str);
				intent.putExtra("number", "");
				// The explicit class makes this start YateInterfaceService directly, whatever the
				// action string.
				intent.setClass(application, YateInterfaceService.class);
				application.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears loop before closing the socket so run does not loop again once receive throws. The
	 * socket reference stays set until startService or closeConnection replaces or clears it.
	 */
	public void closeService() {
		if(loop == true){
			loop = false;

			if(socket != null){
				try {
					socket.close();
				} catch (Exception e) {}
			}
			UDPService.writeLog("closeService");
			Log.d(TAG, "closeService");
		}
	}
	
	static RandomAccessFile raf;
	/**
	 * Writes at the file's current position with writeUTF, which puts a two-byte length before
	 * each record. Does nothing while raf or message is null, and ignores write errors.
	 */
	public static void writeLog(String message)
	{

		if (raf == null) {
			initFile();
		}
		if (raf != null && message != null) {
			Date date =  new Date();
			String str = date.toLocaleString()+":"+message+"\r\n";
			try {
				raf.writeUTF(str);
			} catch (IOException e) {

			}
		}
	
	}
	
}
