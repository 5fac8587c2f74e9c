/*
 * Opens a plain TCP or SSL connection on a daemon launcher thread, then reads from it in a
 * blocking loop and hands the bytes to subclass hooks. connect records the target and, unless
 * PushSettings reports the connect limit reached, starts SocketLauncher. Its run calls
 * initConnection: prepareConnection, open the socket under stateLock, onConnected, then doRead
 * until EOF or error, which ends in closeSocket. Connect and read failures reach onError as
 * numeric codes rather than exceptions. write sends on the same socket under stateLock, optionally
 * bounded by a timeout on a helper thread.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.RetryPolicy;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.SslUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLSocket;

public abstract class SocketWorker {
	private final String TAG = "SocketWorker";
	private String host = null;
	private int port = 0;
	private boolean autoReconnect;
	private boolean useSsl;
	protected Context context = null;
	private Socket socket = null;
	protected AoiConnection.ConnectionState state = AoiConnection.ConnectionState.EDisconnected;
	// 状态锁
	protected final Object stateLock = new Object();
	/**
	 * Must be non-null before a plain connection or a read failure, because connectPlain and
	 * doRead call it without a check.
	 */
	protected RetryPolicy retryPolicy = null;
	private SocketLauncher launcher = null;

	public SocketWorker() {
	}

	/**
	 * Returns as soon as the launcher thread is started, so the outcome arrives only through
	 * onConnected or onError. When the limit is reached, onError(0) fires and no thread is
	 * started.
	 */
	protected void connect(String newHost, int newPort, boolean newUseSsl, boolean newAutoReconnect) {
		synchronized (this) {
			port = newPort;
			host = newHost;
			useSsl = newUseSsl;
			autoReconnect = newAutoReconnect;
			if (PushSettings.isConnectLimitReached(context)) {
				onError(0,"connect too much");
				AoeLogger.writeLog(TAG, "connect too much > return "); 
				
				return;
			}
			PushSettings.PrefsStore.saveConnectCount(context, 1);
			launcher = new SocketLauncher();
			launcher.setDaemon(true);
			launcher.start();
		}
	}

	/**
	 * Cancelling the launcher only clears the flag it checks at the start of run; a launcher
	 * already inside initConnection is not stopped. The result is always true.
	 */
	protected boolean closeSocket() {
		boolean closeResult = true;
		if (launcher != null) {
			launcher.cancel();
			launcher = null;
		}

		synchronized (stateLock) {
			if (socket != null) {
				try {
					if (socket.isConnected()) {
						try {
							if (socket instanceof SSLSocket) {
								// SSL sockets are closed directly, without closing their streams first
							} else {
								if (socket.getInputStream() != null)
									socket.getInputStream().close();
								if (socket.getOutputStream() != null)
									socket.getOutputStream().close();
							}
						} catch (SocketException e) {
							e.printStackTrace();
						} finally {
							// Runs even when closing a stream threw SocketException, so the socket
							// itself is still closed.
							socket.close();
						}
						socket = null;
					}
				} catch (IOException e) {
					// An IOException from isConnected or the stream getters still closes the
					// socket and drops the reference.
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					socket = null;
				}
			}
		}
		return closeResult;
	}

	public boolean isConnected() {
		synchronized (stateLock) {
			if (socket != null && socket.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected abstract void prepareConnection();

	protected abstract void onConnected();

	protected abstract void onData(byte data[], int size);

	public abstract void onError(int err_code, String description);

	/* **************************************************** */
	/* Initiate Service Connection */
	/* **************************************************** */
	private synchronized void initConnection() {
		// Runs on the launcher thread and synchronizes on this, so it waits until connect has
		// released the monitor.
		prepareConnection();

		/* attempt to connect to the server */
		synchronized (stateLock) {
			if (useSsl) {
				if (!connectSsl()){
					AoeLogger.writeLog(TAG, "======fail conn150=====");
					return;
				}
			} else {
				if (!connectPlain()){
					AoeLogger.writeLog(TAG, "======fail conn160=====");
					return;
				}
			}
			AoeLogger.writeLog(TAG, "===initConnection");
			// The plain path only gets here after a successful connect, so this check matters for
			// the SSL path, where SslUtil may return a socket that is not yet connected.
			if(socket != null && !socket.isConnected()){

				AoeLogger.writeLog(TAG, "======fail conn161====");
				onError(2, "initConnection Timed out");
				socket = null;
				return;
			}
		}
		AoeLogger.writeLog(TAG, "======initconn162====");
		// Called outside stateLock so write can take the lock while doRead blocks in read.
		onConnected();
		doRead();
	}

	private boolean connectSsl() {
		// An existing socket is reused; only a null field triggers creation.
		if (socket == null) {
			socket = SslUtil.createSocket(context,host, port);
		}
		
		AoeLogger.writeLog(TAG, "SSL socket connect "); 
		if (socket == null) {
			onError(4, "SSLUtil return null socket");
			return false;
		}
		
		return true;
	}

	private boolean connectPlain() {
		if (socket == null) {
			socket = new Socket();
		}

		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		AoeLogger.writeLog(TAG, "socket connect time out RetryPolicy:"+retryPolicy.getTimeout()); 
		try {
			// Uses the policy's current timeout. On failure the policy backs off and the field is
			// cleared, so the next attempt builds a fresh Socket.
			socket.connect(socketAddress, retryPolicy.getTimeout());
		}catch (IOException e) {
			retryPolicy.backoff();
			onError(5,
					"openSocket-->IOException:" + e.getMessage());
			try {
				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			socket = null;
			return false;
		}catch (IllegalArgumentException e) {
			retryPolicy.backoff();
			onError(1,"openSocket-->IllegalArgumentException:" + e.getMessage());
			try {
				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			socket = null;
			return false;
		}

		AoeLogger.writeLog(TAG, "socket connect success"); 
		return true;
	}

	/**
	 * The single 1024-byte buffer is reused, so onData must consume or copy the bytes before
	 * returning. A read of -1 ends the loop and reports code 32. Every path then closes the
	 * socket.
	 */
	private void doRead() {
		try {
			InputStream inputStream = socket.getInputStream();
			byte[] data = new byte[1024];
			int count = 0;
			while (inputStream != null) {
				count = inputStream.read(data);
				if (count < 0) {
					break;
				}
				onData(data, count);
			}
			AoeLogger.writeLog(TAG, "read result is " + count); 
			onError(32, "EOF");
		} catch (IOException ioe) {
			if (ioe.getMessage() != null && ioe.getMessage().contains("ECONNRESET")) {
				// A connection reset shortens the retry timeout; other IO errors leave the policy
				// unchanged.
				retryPolicy.setShortTimeout();
			}
			AoeLogger.writeLog(TAG,Thread.currentThread().toString());
			onError(34,
					"doRead-->IOException:" + ioe.getMessage());
		} catch (Exception e) {
			AoeLogger.writeLog(TAG,Thread.currentThread().toString());
			onError(35,
					"doRead-->Exception:" + e.getMessage());
		}
		closeSocket();
	}

	/**
	 * Writes while holding the state lock, so reads of socket and closeSocket wait for it. A timeout of
	 * zero or less writes on the calling thread and may block indefinitely; a positive timeout
	 * runs the write on a helper thread.
	 */
	public void write(byte data[], int timeout) throws Exception {
		synchronized (stateLock) {
			if (timeout <= 0) {
				AoeLogger.writeLog(TAG,Thread.currentThread().toString());
				AoeLogger.writeLog(TAG, "start write data to socket..");
				socket.getOutputStream().write(data);
			} else {
				// A new thread is used for each timed write. After a TimeoutException that thread
				// may still be blocked writing.
				SocketWriter socketWriter = new SocketWriter();
				socketWriter.writeWithTimeout(socket, data, timeout);
			}
		}
	}

	private class SocketWriter extends Thread {
		private Socket socket;
		private byte[] data;
		private Exception writeError = null;
		/**
		 * Released at the start of run, so the caller's join timeout only starts once the writer
		 * thread is actually running.
		 */
		private Semaphore started = new Semaphore(0);

		public SocketWriter() {
			super("AOE socket Writer,Thread'id is:" + Thread.currentThread().getId());
		}

		public void writeWithTimeout(Socket socket, byte[] data, int timeout)
				throws Exception {
			this.socket = socket;
			this.data = data;
			start();
			// Retries after an interrupt. Nulling the semaphore ensures a retry after an
			// interrupted join does not wait for a permit that will never come again.
			boolean started = false;
			while (!started) {
				try {
					if (this.started != null) {
						this.started.acquire();
					}
					this.started = null;
					join((long) timeout);
					started = true;
				} catch (Exception e) {
				}
			}
			// Still alive after the join means the write exceeded the timeout. For example, with
			// timeout 500, a write blocked for a second throws here.
			if (isAlive()) {
				AoeLogger.writeLog(TAG,Thread.currentThread().toString());
				AoeLogger.writeLog(TAG, "SocketWriter doWrite timeout");
				throw new TimeoutException();
			} else {
				// Reads writeError under the same monitor that run uses to set it.
				synchronized (this) {
					if (writeError != null) {
						AoeLogger.writeLog(TAG,Thread.currentThread().toString());
						AoeLogger.writeLog(TAG, "SocketWriter doWrite exception");
						throw writeError;
					}
				}
				AoeLogger.writeLog(TAG,Thread.currentThread().toString());
				AoeLogger.writeLog(TAG, "SocketWriter doWrite complete");
			}
		}
		
		public void run() {
			try {
				started.release();
				AoeLogger.writeLog(TAG,Thread.currentThread().toString());
				AoeLogger.writeLog(TAG, "start to write data..");
				socket.getOutputStream().write(data);
				AoeLogger.writeLog(TAG, "write data is success");
			} catch (Exception e) {
				AoeLogger.writeLog(TAG,Thread.currentThread().toString());
				AoeLogger.writeLog(TAG, "SocketWriter write Exception");
				synchronized (this) {
					writeError = e;
				}
			}
		}
	}
	
	private class SocketLauncher extends Thread {
		private boolean running = true;

		public SocketLauncher() {
			super("socket launcher Thread,Thread'id is:" + Thread.currentThread().getId());
			running = true;
		}

		/**
		 * Uses a lock on the class object, shared by every launcher instance.
		 */
		private boolean isRunning() {
			synchronized (SocketLauncher.class) {
				return running;
			}
		}

		public void cancel() {
			synchronized (SocketLauncher.class) {
				running = false;
			}
		}

		@Override
		public void run() {
			// The flag is checked only once, here. A cancel after this point does not interrupt
			// initConnection.
			if (isRunning()) {
				AoeLogger.writeLog(TAG, "SocketLauncher initConnection"); 
				initConnection();
			} else {
				AoeLogger.writeLog(TAG, "socket launcher Thread is stop"); 
			}
		}
	}
}
