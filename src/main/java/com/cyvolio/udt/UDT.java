package com.cyvolio.udt;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

/**
 * JNI binding to the UDT library. Renaming the package, the class or any native method changes the
 * symbol the runtime binds to, and the call then fails with UnsatisfiedLinkError.
 */
public class UDT {

	static { System.loadLibrary("udtjni"); }

	/**
	 * Same order as UDT's UDTSTATUS. There INIT is 1 while its Java ordinal is 0, so any mapping
	 * by number has to offset by one.
	 */
	public enum UDTSTATUS {

		INIT,

		OPENED,

		LISTENING,

		CONNECTING,

		CONNECTED,

		BROKEN,

		CLOSING,

		CLOSED,

		NONEXIST

	}

	/**
	 * Order must match UDT's UDTOpt: ordinal 0 is UDT_MSS, so each ordinal equals the native
	 * option number. Inserting or reordering entries would shift every option.
	 */
	public enum SOCKOPT {
		UDT_MSS,            // the Maximum Transfer Unit
		UDT_SNDSYN,         // if sending is blocking
		UDT_RCVSYN,         // if receiving is blocking
		UDT_CC,             // custom congestion control algorithm
		UDT_FC,             // Flight flag size (window size)
		UDT_SNDBUF,         // maximum buffer in sending queue
		UDT_RCVBUF,         // UDT receiving buffer size
		UDT_LINGER,         // waiting for unsent data when closing
		UDP_SNDBUF,         // UDP sending buffer size
		UDP_RCVBUF,         // UDP receiving buffer size
		UDT_MAXMSG,         // maximum datagram message size
		UDT_MSGTTL,         // time-to-live of a datagram message
		UDT_RENDEZVOUS,     // rendezvous connection mode
		UDT_SNDTIMEO,       // send() timeout
		UDT_RCVTIMEO,       // recv() timeout
		UDT_REUSEADDR,      // reuse an existing port or create a new one
		UDT_MAXBW,          // maximum bandwidth (bytes per second)  that the connection can use
		UDT_STATE,          // current socket state, see UDTSTATUS, read only
		UDT_EVENT,          // current available events associated with the socket
		UDT_SNDDATA,        // size of data in the sending buffer
		UDT_RCVDATA;         // size of data available for recv
	}

	/**
	 * Mirrors UDT's CPerfMon and is filled by perfmon(). The long, int and double types match the
	 * native 64-bit, 32-bit and double widths. JNI looks fields up by name and type, so keep both
	 * unchanged.
	 */
	public static class TRACEINFO{
		long msTimeStamp;                           // time since the UDT entity is started, in milliseconds
		long pktSentTotal;                          // total number of sent data packets, including retransmissions
		long pktRecvTotal;                          // total number of received packets
		int pktSndLossTotal;                        // total number of lost packets (sender side)
		int pktRcvLossTotal;                        // total number of lost packets (receiver side)
		int pktRetransTotal;                        // total number of retransmitted packets
		int pktSentACKTotal;                        // total number of sent ACK packets
		int pktRecvACKTotal;                        // total number of received ACK packets
		int pktSentNAKTotal;                        // total number of sent NAK packets
		int pktRecvNAKTotal;                        // total number of received NAK packets
		long usSndDurationTotal;		// total time duration when UDT is sending data (idle time exclusive)



		/**
		 * Interval counters: reset when perfmon is called with clear set to true. The Total fields
		 * above keep counting.
		 */
		long pktSent;                               // number of sent data packets, including retransmissions
		long pktRecv;                               // number of received packets
		int pktSndLoss;                             // number of lost packets (sender side)
		int pktRcvLoss;                             // number of lost packets (receiver side)
		int pktRetrans;                             // number of retransmitted packets
		int pktSentACK;                             // number of sent ACK packets
		int pktRecvACK;                             // number of received ACK packets
		int pktSentNAK;                             // number of sent NAK packets
		int pktRecvNAK;                             // number of received NAK packets
		double mbpsSendRate;                        // sending rate in Mb/s
		double mbpsRecvRate;                        // receiving rate in Mb/s
		long usSndDuration;                 // busy sending time (i.e., idle time exclusive)


		/**
		 * Instantaneous values describing the current state, not sums.
		 */
		double usPktSndPeriod;                      // packet sending period, in microseconds
		int pktFlowWindow;                          // flow window size, in number of packets
		int pktCongestionWindow;                    // congestion window size, in number of packets
		int pktFlightSize;                          // number of packets on flight
		double msRTT;                               // RTT, in milliseconds
		double mbpsBandwidth;                       // estimated bandwidth, in Mb/s
		int byteAvailSndBuf;                        // available UDT sender buffer size
		int byteAvailRcvBuf;                        // available UDT receiver buffer size
	}

	/**
	 * The caller allocates sa_data; getsockname and getpeername need at least 20 bytes in it.
	 */
	public static class sockaddr{
		public int sa_family;
		public byte[] sa_data;
	}

	public static class errmsg{

	}

	/**
	 * Set of socket ids for select(); on return only the ready sockets remain.
	 */
	public static class udset{
		public Set<Integer> ud_set;
	}

	/**
	 * Seconds plus microseconds, with tv_usec below 1000000; 1.5 s is tv_sec 1 and tv_usec 500000.
	 */
	public static class timeval{
		public long tv_sec;
		public long tv_usec;

	}

	/**
	 * Initializes UDT library (used for Windows).
	 *
	 * @return 0 if no error occurs, or nonzero if an error occurs
	 */
	public native int startup();


	/**
	 * Releases UDT library (used for Windows).
	 *
	 * @return 0 if no error occurs, or nonzero if an error occurs
	 */
	public native int cleanup();

	
	/**
	 * Create a new UDT socket.
	 *
	 * @param af the address family(socket.AF_INET and socket.AF_INET6)
	 * @param type the socket type (UDF_STREAM or UDF_DGRAM)
	 * @param protocol the protocol
	 * @return A new UDT socket descriptor, or INVALID_SOCK_ID if an error occurs
	 */
	public native int socket(int af, int type, int protocol);



	/**
	 * 获取错误代码，如果正常则返回0，如果错误则返回十六进制错误码
	 *
	 * @return error code
	 */
	public native int getlasterror_code();

	/**
	 * 获取错误描述
	 *
	 * @return error message (in English)
	 */
	public final native byte[] getlasterror_desc();

	/**
	 * 获取错误详细信息
	 *
	 * @return detailed error message (in English)
	 */
	public native errmsg getlasterror();

	/**
	 * Get local side IP and port number.
	 * This function can be called either before bind(), at which stage
	 * it should return the preset IP and port number (which may be 0),
	 * or after bind(), in which case it should return the actual IP and
	 * port the UDT socket is running at.
	 *
	 * @param usock the UDT socket
	 * @param name (output) the returned IP and port number.
	 * @param namelen size of <code>sa_data</code> in byes (must be at least 20 bytes).
	 * @return  0 if successful, or nonzero if an error occurs
	 */
	public native int getsockname(int usock, sockaddr name, int namelen);

	/**
	 * Get peer side IP and port number.
	 * This function works only after a connection has been properly
	 * established between two UDT sockets.
	 *
	 * @param usock the UDT socket
	 * @param name (output) the returned IP and port number.
	 * @param namelen size of <code>sa_data</code> in byes (must be at least 20 bytes).
	 * @return  0 if successful, or nonzero if an error occurs
	 */
	public native int getpeername(int usock, sockaddr name, int namelen);

	/**
	 * Get the current state related information from UDT.
	 *
	 * This function works even if the socket <code>uhandle</code> is not
	 * opened. In this case, NONEXIST state will be returned.
	 *
	 * @param usock the UDT socket
	 * @return UDT state
	 */
	public native UDTSTATUS getsockstate(int usock);

	/**
	 * Get options from a UDT socket.
	 * <p>
	 * When failure occurs, -1 (<i>int</i>) will be returned, and a more
	 * detailed error information can be obtained from getlasterror().
	 *
	 * @param usock the UDT socket [IN]
	 * @param level support UDT_SOL_UDT, SOL_SOCKET, IPPROTO_TCP
	 * @param optname lookup list of optnames in SOCKOPT enum
	 * @param optval the pointer to the returned value [OUT]
	 * @param optlen size of <i>optval</i>
	 * @return size of optval if successful, 0 if failure
	 */
	public native int getsockopt(int usock, int level, SOCKOPT optname, byte[] optval, int optlen);


	/**
	 * UDT Sockets are by default set to non-blocking. However, "accept", "recv" and "send"
	 * operations can be set to blocking using setsockopt() with UDT_SNDSYN and UDT_RCVSYN.
	 * The waiting time for accept() and recv()/send() are set independently.
	 * The EPOLL functions are recommended for advanced socket "select" functions.
	 *
	 * @param usock the UDT socket
	 * @param level support UDT_SOL_UDT, SOL_SOCKET, IPPROTO_TCP
	 * @param optname lookup list of optnames in SOCKOPT enum
	 * @param optval the value to be set to the option
	 * @param optlen size of <i>optval</i>
	 * @return 0 if success, or -1 if failure
	 */
	public native int setsockopt(int usock, int level, SOCKOPT optname, byte[] optval, int optlen);


	/**
	 * To initiate a connection to a "peer" UDT socket
	 * If usock has been bound to a specific port, then that port will be used;
	 * otherwise a random port will be selected.
	 *
	 * When failure occurs, -1 will be returned, and more
	 * detailed error information can be obtained from udt_getlasterror().
	 * Users MUST call close() to release the UDT socket even if the
	 * connection failed. By default the connect call is blocking. A user can
	 * make it non-blocking by calling setsockopt() with UDT_SNDSYN option.
	 *
	 * @param usock the UDT socket
	 * @param addr peer address
	 * @return 0 if success, or -1 if failuer
	 */
	public native int connect(int usock, sockaddr addr, int size);

	/**
	 * Create a UDT socket to listen to incoming connections.
	 * The maximum length of the queue of pending connections is set
	 * to <i>backlog</i> parameter.
	 *
	 * When failure occurs, -1 (<i>int</i>) will be returned,
	 * and more detailed error information can be obtained
	 * from udt_getlasterror().
	 *
	 * @param usock usock the UDT socket
	 * @param backlog backlog parameter
	 * @return 0 if success, or -1 if failure
	 */
	public native int listen(int usock, int backlog);

	/**
	 * Accept a new incoming connection.
	 * This UDT socket must be in listening status before this function call.
	 * The file descriptor and address information of the "peer"
	 * socket will be written to the pointed <code>udt_socket</code> or <code>cname</code>,
	 * if provided.
	 * User can decide to use getpeername(ifactual) address.
	 *
	 * @param usock UDT socket
	 * @param addr peer address
	 * @param size length of the address
	 * @return -1 if failure, otherwise, socket "peer"
	 */
	public native int accept(int usock, sockaddr addr, int size);

	/**
	 *
	 * @param usock UDT socket
	 * @param addr local address
	 * @param size length of the address
	 * @return 0 if success, otherwise -1
	 */
	public native int bind(int usock, sockaddr addr, int size);

	/**
	 *
	 * @param usock UDT socket
	 * @param port UDP port we want to bind and start listening
	 * @return 0 if success, otherwise -1
	 */
	public native int bind2(int usock, int port);

	/**
	 * Send data.
	 * The basic sending method, similar to send in BSD socket.
	 *
	 * @param usock the UDT socket
	 * @param buf tx buffer
	 * @param len length in bytes to be sent
	 * @param c_flags flags
	 * @return >0 if successful, -1 if error, 0 if timeout
	 */
	public native int send(int usock, byte[] buf, int len, int c_flags);

	/**
	 * Send size limited data.
	 * The maximum size of one datagram is set by UDT_MAXMSG, outstanding data are queued up to UDT_SNDBUF.
	 * This function will either blocks until all data sent out(in synchronous mode), 
	 * or returns immediately (in asynchronous mode).
	 *
	 * @param usock the UDT socket
	 * @param file file to be sent out
	 * @param block read block size
	 * @return -1 if error, otherwise, size of message
	 */
	public native long sendfile2(int usock, byte[] file, long offset, long size, int block);

	/**
	 * Send size limited data.
	 * The maximum size of one datagram is set by UDT_MAXMSG, outstanding data are queued up to UDT_SNDBUF.
	 * This function will either blocks until all data sent out(in synchronous mode), 
	 * or returns immediately (in asynchronous mode).
	 *
	 * @param usock the UDT socket
	 * @param ifs input file stream to be sent out
	 * @param size length to be sent out
	 * @param block read block size
	 * @return -1 if error, otherwise, size of message
	 */
	public native long sendfile(int usock, InputStream ifs, long offset, long size, int block);

	/**
	 * Send a message to UDT
	 * ttl means Time To Live
	 *
	 * @param usock the UDT socket
	 * @param buf buffer to be sent out
	 * @param len length to be sent out
	 * @param ttl time to live, in milliseconds
	 * @param inorder in-order delivery flag
	 *
	 * @return -1 if error, otherwise, size of message
	 */
	public native int sendmsg(int usock, byte[] buf, int len, int ttl, boolean inorder);

	/**
	 * Receive a message to buffer "data".
	 * The size of data being read out is specified by "size".
	 * This function returns after these many bytes are read out.
	 *
	 * @param usock the UDT socket
	 * @param buf received buffer
	 * @param len to received
	 * @param c_flags flags
	 * @return -1 if error, 0 if connection is closed in good manner, otherwise, number of received bytes
	 */
	public native int recv(int usock, byte[] buf, int len, int c_flags);

	/**
	 * Receive a buffer from UDT
	 *
	 * @param usock the UDT socket
	 * @param buffer the receive buffer
	 * @param buffer_size length of buffer
	 * @return -1 if error, otherwise, number of message
	 */
	public native int recvmsg(int usock, byte[] buffer, int buffer_size);

	/**
	 * Receive size limited data.
	 * The maximum size of one datagram is set by UDT_MAXMSG, outstanding data are queued up to UDT_RCVBUF,
	 * This function will either blocks until all data received out(in synchronous mode),
	 * or returns immediately (in asynchronous mode).
	 *
	 * @param usock the UDT socket
	 * @param file file to be received
	 * @param block read block size
	 * @return -1 if error, otherwise, size of message
	 */
	public native long recvfile2(int usock, byte[] file, long ofs, long size, int block);

	/**
	 * Receive size limited data.
	 * The maximum size of one datagram is set by UDT_MAXMSG, outstanding data are queued up to UDT_RCVBUF,
	 * This function will either blocks until all data received out(in synchronous mode),
	 * or returns immediately (in asynchronous mode).
	 *
	 * @param usock the UDT socket
	 * @param ofs output file stream for received
	 * @param offset offset to be received at
	 * @param size length to be received
	 * @param block read block size
	 * @return -1 if error, otherwise, size of message
	 */
	public native long recvfile(int usock, OutputStream ofs, long offset, long size, int block);

	/**
	 * Perform UDT select.
	 * This function blocks until any socket in the <code>readfds</code>
	 * or <code>writefds</code> list has something to be read or written, or a timeout
	 * (recorded in <code>timeout</code>) happens. When the function returns,
	 * the list <code>readfds</code> and <code>writefds</code> will be
	 * modified to keep those ready sockets.
	 *
	 * If a socket in <code>readfds</code> or <code>writefds</code> is in a broken
	 * or closed state at the function call time, it will be moved to the <code>exceptfds</code>
	 * list, which can be checked later by getlasterror() in order to see if the reason is an error.
	 *
	 * The definition of <i>readfds</i> and <i>writefds</i>:
	 * For DGRAM socket:<br>
	 * <ol>
	 * <li>readable: connection has been created for DGRAM socket;</li>
	 * <li>writable: can sendmsg out more data for DGRAM socket.</li>
	 * </ol>
	 * For STREAM socket:<br>
	 * <ol>
	 * <li>readable: connection has been established for STREAM socket;</li>
	 * <li>writable: can sendmsg out more data for STREAM socket.</li>
	 * </ol>
	 * For a UDT socket ready for accept(), it is both readable and writable.
	 * When it is ready to recv, it is readable; when it is ready to send,
	 * it is writable. So recv or recvmsg can be perform on the socket if
	 * it appears in the readfds list; and send or sendmsg can be perform
	 * on the socket if it appears in the writefds list.
	 *
	 * @param nfds total number of sockets being monitored.
	 * @param readfds set of sockets to be checked for reading readiness
	 * @param writefds set of sockets to be checked for writing readiness
	 * @param exceptfds set of sockets to be checked for exceptions
	 * @param timeout the time for the select to be completed
	 * @return the total number of sockets that are ready for event (error, receive, or send)
	 */
	public native int select(int nfds, udset readfds, udset writefds,
			udset exceptfds, timeval timeout
	);

	/**
	 * Mirrors UDT selectEx: records lists the sockets to check, the other three lists receive the
	 * ready ones, and the wait is capped at msTimeOut milliseconds.
	 */
	public native int selectEx(
			List<Integer> records,
			List<Integer> readfds,
			List<Integer> writefds,
			List<Integer> exceptfds,
			long msTimeOut
	);

	/**
	 * Returns an epoll id for the other epoll_ calls; free it with epoll_release.
	 */
	public native int epoll_create();

	/**
	 * Registers a UDT socket id; events holds the event flags to watch for.
	 */
	public native int epoll_add_usock(int eid, int u, int[] events);

	/**
	 * Registers a system socket descriptor, which is tracked apart from UDT socket ids.
	 */
	public native int epoll_add_ssock(int eid, int s, int[] events);

	/**
	 * Use the remove call that matches how the socket was added: usock for UDT ids.
	 */
	public native int epoll_remove_usock(int eid, int u);

	/**
	 * ssock is for system descriptors added with epoll_add_ssock.
	 */
	public native int epoll_remove_ssock(int eid, int s);

	/**
	 * readfds and writefds receive ready UDT sockets; lrfds and lwfds receive ready system
	 * sockets. msTimeOut is in milliseconds.
	 */
	public native int epoll_wait(int eid, Set<Integer> readfds, Set<Integer> writefds, long msTimeOut,
			Set<Integer> lrfds,
			Set<Integer> lwfds
	);

	/**
	 * Array form of epoll_wait. The counts are int arrays so native code can write them back, one
	 * per matching socket array.
	 */
	public native int epoll_wait2(int eid,
								  int[] readfds,
								  int[] writefds,
								  int[] lrfds,
								  int[] lwfds,
								  long msTimeOut,
								  int[] rnum, int[] wnum, int[] lrnum,
								  int[] lwnum
	);

	/**
	 * Frees the epoll id; do not pass it to other epoll_ calls afterwards.
	 */
	public native int epoll_release(int eid);

	/**
	 * Close the opened UDT socket.
	 *
	 * @param usock the UDT socket
	 * @return -1 if error, otherwise 0.
	 */
	public native int close(int usock);

	/**
	 * Perform performance of a UDT socket.
	 * The information is stored in a CPerfMon object.
	 * The parameter clear determine if the data should
	 * be cleared (!0) after this function call.
	 *
	 * @param usock the UDT socket
	 * @param perf perfmon structure
	 * @param clear parameter
	 * @return 0 if successful, or nonzero if an error occurs
	 */
	public native int perfmon(int usock, TRACEINFO perf, boolean clear);

}
