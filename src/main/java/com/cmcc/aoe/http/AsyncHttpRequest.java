/*
 * A Runnable that performs one HTTP exchange through SimpleHttpClient, with limited retries, and
 * reports the outcome to a ResponseListener. run calls execute, which calls executeWithRetry,
 * which loops over sendRequest. sendRequest turns a 200 into onSuccess with the body (also stored
 * on request.response), a 401 into onError(401), and any other status into onError(500). Failures
 * left after the retry loop come out as a ConnectException and become onError(-1, ...) in run.
 */
package com.cmcc.aoe.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import com.cmcc.aoe.util.AoeLogger;

class AsyncHttpRequest implements Runnable {
	private final SimpleHttpClient httpClient;
	private BaseRequest request;
	private ResponseListener listener;

	final String resultSuccess = "SUCCESS";
	final String errorServer = "ERROR_SERVER";
	final String errorAuthorization = "ERROR_AUTHORIZATION";

	private int retryCount;
	final int maxRetries = 3;

	public AsyncHttpRequest(SimpleHttpClient client, BaseRequest request, ResponseListener listener) {
		this.listener = listener;
		this.request = request;
		this.httpClient = client;
	}

	private void sendRequest() throws IOException {
		// The interrupt checks before and after the blocking call let a cancelled thread exit
		// without calling the listener.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		try {
			HttpResponse response = httpClient.execute(request);

			if (Thread.currentThread().isInterrupted() || request == null) {
				return;
			}

			StatusLine statusLine = response.getStatusLine();
			String responseContents = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body is read fully as UTF-8 before the status is examined, so it is consumed
				// even for error statuses.
				responseContents = EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8");
			}
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				AoeLogger.writeLog("AsyncHttpRequest", "" + responseContents);
				request.response = responseContents;
				listener.onSuccess(responseContents);
			} else {
				if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					listener.onError(HttpStatus.SC_UNAUTHORIZED, errorAuthorization);
				} else {
					// Every status other than 200 and 401 is reported as 500; for example, a 404
					// reaches the listener as 500 with ERROR_SERVER.
					listener.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, errorServer);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown to the retry loop only if the thread was not
			// interrupted; otherwise it is dropped silently.
			if (!Thread.currentThread().isInterrupted()) {
				throw e;
			}
		}

	}

	private void executeWithRetry() throws IOException {
		/**
		 * 默认最多3次重连接机会
		 */
		RetryPolicy retryPolicy = new RetryPolicy(maxRetries);
		IOException exception = null;

		boolean retry = true;
		// Unknown-host, socket and timeout errors end the loop at once. Other IOExceptions and
		// NPEs increment retryCount and ask the RetryPolicy. sendRequest runs only while
		// retryCount is below maxRetries, so there are at most three attempts.
		while (retry) {
			try {
				if (retryCount < maxRetries) {
					sendRequest();
					return;
				}
			} catch (UnknownHostException e) {
				exception = e;
				retry = false;
			} catch (SocketException e) {
				exception = e;
				retry = false;
			} catch (SocketTimeoutException e) {
				exception = e;
				retry = false;
			} catch (IOException e) {
				exception = e;
				// The pre-increment passes the number of failures so far: 1 after the first
				// failure, 2 after the second.
				retry = retryPolicy.shouldRetry(exception, ++retryCount);
			} catch (NullPointerException e) {
				// An NPE thrown inside the client is wrapped so the policy treats it like an I/O
				// failure.
				exception = new IOException("NPE in HttpClient" + e.getMessage());
				retry = retryPolicy.shouldRetry(exception, ++retryCount);
			}
		}

		// Only throw if we have a non-null exception to re-throw ...
		if (exception != null) {
			// The last failure becomes the cause of a message-less ConnectException, so run
			// reports it to the listener as "IOException-->null".
			ConnectException ex = new ConnectException();
			ex.initCause(exception);
			throw ex;
		}
	}

	protected void execute() throws IOException {
		executeWithRetry();
	}

	@Override
	public void run() {
		try {
			execute();
		} catch (IOException e) {
			listener.onError(-1, "IOException-->" + e.getMessage());
		}
	}
}
