/*
 * Discovers devices on the local network with two probes: an SSDP M-SEARCH multicast sent from ds,
 * and a small JSON request broadcast on port 19000 from ds_single. searchDevice posts a request to
 * the main-thread handler, which queues the callback and posts sendRunnable to the sender thread.
 * That thread sends both probes and posts receiveRunnable to the receiver thread, which collects
 * replies, merges them by ID into devHandleList and posts a copy back to the main thread. There,
 * callbacks that are due get the list and are dropped, and another round starts while any remain.
 * init must run before searchDevice.
 */
package com.cyvolio.timealbum.tv.searcher.deprecated;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.utils.NetHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterDeviceUDPSearcher {
	private static String TAG = RouterDeviceUDPSearcher.class.getSimpleName(); 
	/**
	 * Singleton instance; unInit sets it back to null, so the next getInstance builds a new object
	 * that still needs init.
	 */
	private static RouterDeviceUDPSearcher udpSearcher = null;
	/**
	 * Called on the main thread with the devices found so far, or with null when no round could be
	 * started.
	 */
	public interface searchCallback {
		public void onSearchRouterDevice(List<XLDevHandle> devList);
	}

	private static final Pattern IP_REGX = Pattern.compile("http://\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
	/**
	 * Socket for the SSDP multicast and its replies; ds_single carries the port-19000 probe and
	 * its replies. Both bind to ephemeral local ports.
	 */
	private static DatagramSocket ds  =null;
	private static DatagramSocket ds_single  =null;
	/**
	 * M-SEARCH request text, built once in the static block below and sent unchanged every round.
	 */
	private static StringBuilder builder = new StringBuilder();;
	private static byte[] deviceip = new byte[4];
	static {
		builder.append("M-SEARCH * HTTP/1.1\r\n");
		builder.append("Host: ").append("239.255.255.250:1900").append("\r\n");
		builder.append("ST: urn:schemas-upnp-org:device:MediaServer:").append("\r\n");
		builder.append("MAN: \"ssdp:discover\"\r\n");
		builder.append("MX: 3\r\n\r\n");
		String[] ipStr = "239.255.255.250".split("\\.");
		for(int i = 0; i< 4; ++i) {
			// Stores the multicast group address as raw bytes, e.g. 239 becomes (byte) -17;
			// sendssdp passes them to InetAddress.getByAddress.
			deviceip[i] = (byte) (Integer.parseInt(ipStr[i]) & 0xFF);
		}
	}
	/**
	 * Message codes for mainHandler: start a search, cancel one, and deliver one round's results.
	 */
	private static final int MSGID_SEARCHDEVICE  = 1015169;
	private static final int MSGID_STOPSEARCH    = 1015170;
	private static final int MSGID_FOUNDDEVICE   = 1015171;

	private Handler handlerSender = null;
	private Handler handlerRevicer = null;
	private HandlerThread mSenderThread = new HandlerThread(RouterDeviceUDPSearcher.class.getName() + "_Sender");
	private HandlerThread mRevicerThread = new HandlerThread(RouterDeviceUDPSearcher.class.getName() + "_Revicer");
	/**
	 * callbackList is read and written only inside this handler's handleMessage, so it is touched
	 * on the main thread alone.
	 */
	private Handler mainHandler = null;
	/**
	 * Devices accumulated over every round since the last searchDevice call; searchDevice and
	 * receive touch it only while holding this instance's lock.
	 */
	private List<XLDevHandle> devHandleList;    
	/**
	 * Reused for each reply and decoded only up to the received length; an SSDP reply over 8192
	 * bytes or a probe reply over 512 bytes is cut off.
	 */
	private byte[] recvBuff = new byte[8192];
	private byte[] recvBuff_single = new byte[512];
	private Context mContext = null;
	public static RouterDeviceUDPSearcher getInstance()
	{
		if(udpSearcher == null)
		{
			synchronized (RouterDeviceUDPSearcher.class) {
				if(udpSearcher == null)
				{
					udpSearcher = new RouterDeviceUDPSearcher();
				}
			}
		}
		return udpSearcher;
	}
	private RouterDeviceUDPSearcher(){}

	private static final String  DEVICE_UUID="730CBAEA-6954-";
	private static final String UUID_PREFIX = "uuid:";
	private static class SearchCallbackData {
		/**
		 * Shared counter, so the first search gets index 1 and index 0 stays free for stopSearch()
		 * to mean all searches. Instances are made only in searchDevice, which is synchronized.
		 */
		private static int sDataIndex = 0;
		public searchCallback callback;
		public long searchStart;
		/**
		 * 0 delivers after the first round; a positive value keeps rounds going until that many
		 * milliseconds have passed since searchStart; a negative value is never due.
		 */
		public long timeout;

		private int index = 0;

		public SearchCallbackData() {
			index = ++sDataIndex;
		}

		public int getIndex() {
			return index;
		}
	}

	private ArrayList<SearchCallbackData> callbackList;

	/**
	 * Calling it again keeps running threads and open sockets but replaces devHandleList with an
	 * empty list. A failed socket creation only prints the error, and sendRunnable tries again
	 * before each round.
	 */
	public void init(Context context)
	{
		mContext = context;
		devHandleList = new ArrayList<XLDevHandle>();
		if (!mSenderThread.isAlive()) {
			mSenderThread.start();
			handlerSender = new Handler(mSenderThread.getLooper());
		}
		if (!mRevicerThread.isAlive()){
			mRevicerThread.start();
			handlerRevicer = new Handler(mRevicerThread.getLooper());
		}


		if(ds==null)
		{
			try {
				ds = new DatagramSocket();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if(ds_single==null)
		{
			try {
				ds_single = new DatagramSocket();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if(mainHandler==null)
		{
			mainHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					// Iterates a copy so entries can be removed from callbackList inside the loop.
					// Example: with timeout 5000 and searchStart t, a round ending at t+3000 keeps
					// the callback and starts another round; the first round ending at or after
					// t+5000 delivers the list and drops it.
					if(msg.what== MSGID_FOUNDDEVICE){
						List<XLDevHandle> devlist = null;
						if (msg.obj != null) {
							devlist = (List<XLDevHandle>) msg.obj;
						}
						if (callbackList != null) {
							ArrayList<SearchCallbackData> callbackDataList = new ArrayList<SearchCallbackData>();
							callbackDataList.addAll(callbackList);
							long curTime = System.currentTimeMillis();
							for (SearchCallbackData data : callbackDataList) {
								if (data.timeout == 0) {
									callbackList.remove(data);
									data.callback.onSearchRouterDevice(devlist);
								} else if (data.timeout > 0) {
									if (curTime - data.searchStart >= data.timeout) {
										callbackList.remove(data);
										data.callback.onSearchRouterDevice(devlist);
									}
								}
							}
							// Any callback still waiting, including one with a negative timeout,
							// triggers another send round.
							if (callbackList.size()>0) {
								startSend();
							}
						}
					}else if(msg.what == MSGID_SEARCHDEVICE){

						SearchCallbackData data = null;
						if (msg.obj != null) {
							data = (SearchCallbackData) msg.obj;
						}
						if (callbackList == null) {
							callbackList = new ArrayList<SearchCallbackData>();
						}
						callbackList.add(data);
						// If the sender thread is gone, an empty FOUNDDEVICE message is posted at
						// once, so callbacks with timeout 0 receive null instead of waiting.
						if(!startSend()){
							this.sendEmptyMessage(MSGID_FOUNDDEVICE);
						}
					}else if(msg.what == MSGID_STOPSEARCH){
						int index = msg.arg1;
						if (callbackList != null) {
							// break follows the removal, so the for-each iterator is never
							// advanced after the list changes.
							for (SearchCallbackData data : callbackList) {
								if (data.getIndex() == index) {
									callbackList.remove(data);
									break;
								}
							}
							// Index 0 matches no search because indexes start at 1, so it only
							// clears the whole list.
							if (0 == index) {
								callbackList.clear();
							}
							return;
						}
					}
				}
			};
		}
	}
	/**
	 * Must follow init, since both worker handlers and mainHandler are used without null checks.
	 * Quitting the threads drops their queued work; a receive loop already blocked on a socket
	 * ends when that socket is closed here, because its receive call then throws.
	 */
	public void unInit(){
		if (mSenderThread.isAlive()) {
			mSenderThread.quit();
		}
		if (mRevicerThread.isAlive()) {
			mRevicerThread.quit();
		}
		handlerRevicer.removeCallbacksAndMessages(null);
		handlerRevicer = null;
		handlerSender.removeCallbacksAndMessages(null);
		handlerSender = null;
		if (ds != null) {
			ds.close();
		}
		ds = null;
		if (ds_single != null) {
			ds_single.close();
		}
		ds_single = null;
		udpSearcher = null;
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler = null;
	}

	/**
	 * Clears results of earlier searches and returns the index for stopSearch(int). The callback
	 * is queued through the main thread, so it is never invoked from within this call.
	 */
	public synchronized int searchDevice(int timeout, searchCallback callback) {
		if (!devHandleList.isEmpty()) {
			devHandleList.clear();
		}
		SearchCallbackData callbackdata = new SearchCallbackData();
		callbackdata.callback = callback;
		callbackdata.searchStart = System.currentTimeMillis();
		callbackdata.timeout = timeout;
		mainHandler.obtainMessage(MSGID_SEARCHDEVICE, callbackdata).sendToTarget();
		return callbackdata.getIndex();
	}

	/**
	 * Cancels one queued search by index so its callback is not called; a round already in
	 * progress still finishes.
	 */
	public synchronized void stopSearch(int index) {
		if (mainHandler != null) {
			mainHandler.obtainMessage(MSGID_STOPSEARCH, index, 0).sendToTarget();
		}
	}

	/**
	 * Cancels every pending search by sending index 0.
	 */
	public synchronized void stopSearch() {
		if (mainHandler != null) {
			mainHandler.obtainMessage(MSGID_STOPSEARCH, 0, 0).sendToTarget();
		}
	}
	/**
	 * Returns false once the sender thread has quit or after unInit, and then no round runs.
	 */
	private boolean startSend()
	{
		boolean sent = false;
		if (handlerSender != null && mSenderThread.isAlive()) {
			handlerSender.post(sendRunnable);
			sent = true;
		}      
		else {
			XLLog.i(TAG, "startSend fail! handlerSender="+handlerSender + " mSenderThread.isAlive()" + mSenderThread.isAlive());
		}
		return sent;
	}
	private boolean startReceive()
	{
		boolean started = false;
		if (handlerRevicer != null && mRevicerThread.isAlive()) {
			handlerRevicer.post(receiveRunnable);
			started = true;
		} else {
			XLLog.i(TAG, "startReceive fail! handlerRevicer="+handlerRevicer + " mRevicerThread.isAlive()" + mRevicerThread.isAlive());
		}
		return started;
	}
	private Runnable sendRunnable = new Runnable() {
		// Each round reuses the sockets and opens any that are missing. Receiving starts only after
		// both requests have gone out, because replies come back to the port they were sent from.
		public void run() {
			if (ds == null) {
				try {
					ds = new DatagramSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ds_single == null) {
				try {
					ds_single = new DatagramSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			RouterDeviceUDPSearcher.this.send();
			startReceive();
		}
	};
	private Runnable receiveRunnable = new Runnable() {
		public void run() { 
			RouterDeviceUDPSearcher.this.receive();
		}
	};
	/**
	 * Sends only on a connected, non-mobile network; any exception from resolving or sending is
	 * printed and swallowed, so receivesingle just finds no replies.
	 */
	private void sendsingle(){
		boolean isNetConnected = NetHelper.isNetworkAvailable(mContext);
		if(isNetConnected){
			if(!NetHelper.isMobileNet(mContext)){
				String ip=null;
				try {
					ip = NetHelper.getIPAddress(mContext);
					XLLog.e(TAG, "ip address-->"+ip);
					if(ip!=null)
					{
						// broadcast address of the local subnet: last octet set to 255
						int pos = ip.lastIndexOf(".");
						ip = ip.substring(0, pos+1) + "255";
						XLLog.e(TAG, "ip address one-->"+ip);
						XLLog.e(TAG, "INET-->"+InetAddress.getByName(ip));

						if(!TextUtils.isEmpty(ip)){
							// Probe body sent to port 19000; replies come back to ds_single and
							// are read by receivesingle.
							String probe = "{\"type\":0,\"seq\":1}";
							byte[] buffer = probe.getBytes();
							DatagramPacket dp2 = new DatagramPacket(buffer, buffer.length, 
									InetAddress.getByName(ip), 19000);
							if(ds_single != null){
								ds_single.send(dp2);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		XLLog.d(TAG, "发送(单播) 结束");

	}

	/**
	 * Reads replies until 100 ms pass with none: the socket timeout makes receive throw
	 * SocketTimeoutException, an IOException, which ends the while loop. A reply that is not valid
	 * JSON is skipped and reading continues.
	 */
	private void receivesingle(List<XLDevHandle> devList){
		try {
			while (true) {
				for (int i = 0; i < recvBuff_single.length; ++i) {
					recvBuff_single[i] = 0;
				}
				DatagramPacket dpRec = new DatagramPacket(recvBuff_single, recvBuff_single.length);
				ds_single.setSoTimeout(100);
				ds_single.receive(dpRec);
				String content = new String(recvBuff_single, 0, dpRec.getLength());
				try {
					JSONObject jsonobj = new JSONObject(content);
					int rtn = jsonobj.optInt("rtn", -1);
					// Only replies with rtn 0 and an id containing DEVICE_UUID are kept; ip and
					// name are taken from the reply itself.
					if (rtn == 0) {
						String ip = jsonobj.optString("ip", "");
						String id = jsonobj.optString("id", "");
						String name = jsonobj.optString("name", "");
						if(id.contains(DEVICE_UUID)) {
							XLLog.d(TAG, "发现近场设备（单播）：" + content);
							boolean isexist = false;
							// Duplicates within this round are dropped by case-insensitive ID
							// comparison; receive merges again against earlier rounds.
							for (XLDevHandle handle : devList) {
								if (handle.getID().compareToIgnoreCase(id) == 0) {
									isexist = true;
									break;
								}
							}
							if (!isexist) {
								String router = NetHelper.getSsid(mContext);
								// The SSID becomes the router name, and terminal is -1 for
								// every found device.
								XLDevHandle devHandle = createDevHandle(id, true, ip , name, router,-1);
								devList.add(devHandle);
								XLLog.d(TAG, "去重 found device（单播）:" + devHandle.getIP());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}   
			}
		} catch (IOException e) {
			XLLog.d(TAG, "IOException 接收(单播)");
			e.printStackTrace();
		}
	}

	private void sendssdp(){

		Toast.makeText(mContext, "sendssdp", Toast.LENGTH_SHORT).show();
		if(ds!=null){
			try {
				byte[] buffer = builder.toString().getBytes();
				DatagramPacket dp = new DatagramPacket(buffer, buffer.length, 
						InetAddress.getByAddress("device", deviceip), 1900);
				ds.send(dp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like receivesingle, it loops until a 100 ms gap ends it through the socket timeout
	 * exception.
	 */
	private void receivessdp(List<XLDevHandle> devList)
	{
		try {
			while (true) {
				for (int i = 0; i < recvBuff.length; ++i) {
					recvBuff[i] = 0;
				}
				DatagramPacket dpRec = new DatagramPacket(recvBuff, recvBuff.length);
				ds.setSoTimeout(100);
				ds.receive(dpRec);
				String content = new String(recvBuff, 0, dpRec.getLength());   

				if(content.contains(DEVICE_UUID)){
					Matcher m = IP_REGX.matcher(content);
					if (m.find()) {
						XLLog.d(TAG,"发现近场设备（组播）："+content);
						// 41 is the 5-character uuid: prefix plus 36 characters, the length of a
						// hyphenated UUID; a reply with no prefix or too little text after it is
						// skipped.
						int pos = content.indexOf(UUID_PREFIX);
						if (pos < 0 || pos + 41 > content.length()) {
							continue;
						}
						String sub = content.substring(pos, pos + 41);
						sub = sub.replaceAll(UUID_PREFIX, "").toUpperCase();

						boolean isexist = false;
						for (XLDevHandle handle : devList) {
							if (handle.getID().compareToIgnoreCase(sub) == 0) {
								isexist = true;
								break;
							}
						}
						if(!isexist){
							String router = NetHelper.getSsid(mContext);
							XLDevHandle devHandle = createDevHandle(sub, true, m.group().replace("http://", ""), "", router,-1);
							devList.add(devHandle);
							XLLog.d(TAG, "去重 found device（组播）:" + devHandle.getIP());
						}  
					}
				}      
			}
		} catch (IOException e) {
			XLLog.d(TAG, "IOException 接收(组播)");
			e.printStackTrace();
		}

	}

	private void send(){
		XLLog.d(TAG, "开启近场搜索 send");
		sendssdp();
		sendsingle();
	}

	/**
	 * The two sockets are read one after the other, so replies to ds_single that arrive during the
	 * SSDP loop wait in that socket's buffer. New devices are then merged into devHandleList,
	 * skipping IDs already there regardless of case.
	 */
	private void receive(){
		XLLog.i(TAG, "近场搜索 receive");
		List<XLDevHandle> devList = new ArrayList<XLDevHandle>();
		receivessdp(devList);
		receivesingle(devList);
		List<XLDevHandle> result;
		synchronized (this) {
			for (XLDevHandle handle : devList) {
				boolean isexist = false;
				for (XLDevHandle old : devHandleList) {
					if (old.getID().compareToIgnoreCase(handle.getID()) == 0) {
						isexist = true;
						break;
					}
				}
				if (!isexist) {
					devHandleList.add(handle);
				}
			}
			result = new ArrayList<XLDevHandle>(devHandleList);
		}

		if (mainHandler!=null) {
			// Callbacks get a copy of devHandleList, which the next searchDevice clears.
			mainHandler.obtainMessage(MSGID_FOUNDDEVICE, result).sendToTarget();
		}
	}
	/**
	 * In-memory device record; the port, ROM version and component getters return 0, and
	 * setRomVersion ignores its argument.
	 */
	public static class DeviceHandle extends XLDevHandle {
		private String id = "";
		private String ip = "";
		private String name = "";
		private boolean online = false;
		private String mac = "";
		private String router = "";
		private int terminal;

		public DeviceHandle()
		{
		}

		/**
		 * ID and IP are upper-cased, and a null ID, IP or name becomes empty, while router is kept
		 * as given. mac is the text after the last hyphen of the ID, e.g. "AB-CD-12EF" gives
		 * "12EF"; an ID without a hyphen is used whole, since lastIndexOf returns -1.
		 */
		public DeviceHandle(String id, boolean online, String ip,
				String name, String router,int terminal) {
			this.id = id != null ? id.toUpperCase() : "";
			this.mac = this.id.substring(this.id.lastIndexOf("-") + 1);
			this.ip = ip != null ? ip.toUpperCase() : "";
			this.name = name == null ? "" : name;
			this.online = online;
			this.router = router;
			this.terminal = terminal;
		}

		@Override
		public int getTerminal(){
			return terminal;
		}

		@Override
		public int getHttpPort() {
			return 0;
		}

		@Override
		public int getMpsPort() {
			return 0;
		}

		@Override
		public int getXctlPort() {
			return 0;
		}

		@Override
		public void setOnline(boolean isOnline) {
			online = isOnline;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public boolean isOnline() {
			return online;
		}

		@Override
		public String getIP() {
			return ip;
		}

		@Override
		public void setIP(String ip) {
			this.ip = ip;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getMac() {
			return mac;
		}


		/**
		 * Writes id, ip, name, mac and router as length-prefixed modified UTF-8, in the order
		 * fromByteArray reads them; online and terminal are not written. Returns null if writing
		 * fails, e.g. for a string over 65535 encoded bytes.
		 */
		@Override
		public byte[] toByteArray() {
			byte[] buff = null;
			try{
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(ostream);
				os.writeUTF(id);
				os.writeUTF(ip);
				os.writeUTF(name);
				os.writeUTF(mac);
				os.writeUTF(router);
				os.flush();
				os.close();

				buff = ostream.toByteArray();
				ostream.close();

			}catch(IOException e)
			{
				e.printStackTrace();
			}
			return buff;
		}

		@Override
		public boolean fromByteArray(byte[] buff, int offset, int len) {
			boolean suc = false;
			try {
				ByteArrayInputStream istream = new ByteArrayInputStream(buff, offset, len);
				DataInputStream is = new DataInputStream(istream);

				id = is.readUTF();
				ip = is.readUTF();
				name = is.readUTF();
				mac = is.readUTF();
				router = is.readUTF();
				// online and terminal are not encoded: online resets to false and terminal
				// keeps its value. On truncated input, fields read before the failure stay
				// overwritten and false is returned.
				online = false;

				is.close();
				istream.close();
				suc = true;
			} catch(IOException e)
			{
				e.printStackTrace();
			}
			return suc;
		}
		@Override
		public String getRouterName() {
			return router;
		}
		@Override
		public void setRomVersion(int romVersion) {
		}


		@Override
		public int getRomVersion() {
			return 0;
		}

		@Override
		public int getComponent() {
			return 0;			
		}

	}

	/**
	 * Factory that both receive paths use to build DeviceHandle records.
	 */
	public XLDevHandle createDevHandle(String id, boolean online, String ip, String name, String router,int terminal) {
		return new DeviceHandle(id, online, ip, name, router,terminal);		
	}

	public XLDevHandle createDevHandle() {
		return new DeviceHandle();	
	}

}
