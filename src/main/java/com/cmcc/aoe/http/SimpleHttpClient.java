/*
 * A minimal HTTP client that sends a BaseRequest over HttpURLConnection and wraps the reply in
 * Apache HttpCore response types. execute appends URL-encoded params to the url, opens a
 * connection with 30-second timeouts, copies the request headers and always posts the body. It
 * then builds a BasicHttpResponse whose entity streams the response, or the error stream, and
 * whose headers keep the first value of each named field. The optional SSLSocketFactory is applied
 * only to https connections.
 */
package com.cmcc.aoe.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.BasicStatusLine;

public class SimpleHttpClient {
	/**
	 * May be null, as with the no-arg constructor; then https connections keep the platform
	 * default socket factory.
	 */
	private final SSLSocketFactory sslSocketFactory;

	public SimpleHttpClient() {
		this(null);
	}

	public SimpleHttpClient(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Example: url a/b with {x=1} becomes a/b?x=1, and a/b?y=2 becomes a/b?y=2&x=1. Null or empty
	 * params leave the url unchanged.
	 */
	private String appendParams(String uriStr, Map<String, String> params) {
		if (params != null && params.size() > 0) {
			String param = encodeParams(params);
			if (uriStr.indexOf("?") == -1) {
				uriStr += "?" + param;
			} else {
				uriStr += "&" + param;
			}
		}
		return uriStr;
	}
	private HttpURLConnection openConnection(URL url, BaseRequest request) throws IOException {
		HttpURLConnection connection = openUrlConnection(url);
		// Both timeouts are in milliseconds; exceeding 30 s throws SocketTimeoutException, which
		// AsyncHttpRequest does not retry.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		
		// The cast relies on an https URL yielding an HttpsURLConnection from openUrlConnection.
		if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
	        if (sslSocketFactory != null) {
	            ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
	        } else {
	        	try {
	                SSLContext context = SSLContext.getInstance("TLS");
	                ((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());
	            } catch (NoSuchAlgorithmException e) {
	                e.printStackTrace();
	            }
	        }
	    }
		
		return connection;
	}

	private static HttpEntity toHttpEntity(HttpURLConnection connection) {
		BasicHttpEntity bHttpEntity = new BasicHttpEntity();
		
		InputStream inputStream;
		try {
			// getInputStream throws for error statuses, so the error stream is used instead and
			// the error body stays readable. getErrorStream can return null, which leaves the
			// entity with no content.
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		bHttpEntity.setContent(inputStream);
		// The content length is -1 when the server sends none.
		bHttpEntity.setContentLength(connection.getContentLength());
		bHttpEntity.setContentEncoding(connection.getContentEncoding());
		bHttpEntity.setContentType(connection.getContentType());
		
		return bHttpEntity;
	}


	/**
	 * execute always calls this, so every request goes out as a POST.
	 */
	static void configurePost(HttpURLConnection connection, BaseRequest request) throws IOException {
		connection.setRequestMethod("POST");
		writeBody(connection, request);
	}

	private static void writeBody(HttpURLConnection connection, BaseRequest request) throws IOException {
		byte[] body = request.getBody().getBytes();
		if (body != null) {
			connection.setDoOutput(true);
			connection.addRequestProperty("Content-Type", "application/xml; charset=utf-8");
			// Opening the output stream starts the request, which is why execute adds all headers
			// before calling configurePost.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(body);
			out.close();
		}
	}

	/**
	 * create a URL connection
	 * @throws IOException 
	 */
	protected HttpURLConnection openUrlConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Converts Map to a List of NameValuePair.
	 */
	protected List<BasicNameValuePair> toNameValuePairs(Map<String, String> params) {
		// A LinkedList keeps the map's iteration order in the encoded query.
		List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			result.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return result;
	}
	/**
	 * Returns once the status is known, while the entity still streams from the open connection,
	 * so the caller has to read it; AsyncHttpRequest buffers it.
	 */
	public HttpResponse execute(BaseRequest request) throws IOException {
		String url = request.url;
		Map<String, String> params = request.params;
		Map<String, String> headers = request.headers;
		String realUrl = appendParams(url, params);
		URL url2 = new URL(realUrl);
		HttpURLConnection connection = openConnection(url2, request);
		if (headers != null) {
			for (String headerName : headers.keySet()) {
				connection.addRequestProperty(headerName, headers.get(headerName));
			}
		}
		configurePost(connection, request);
		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		
		// getResponseCode sends the request and waits for the status line; the second call when
		// building the status line reuses the cached value.
		int responseCode = connection.getResponseCode();
		if (responseCode == -1) {
			// -1 is returned by getResponseCode() if the response code could not be retrieved.
			// Signal to the caller that something was wrong with the connection.
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		
		BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion,
				connection.getResponseCode(), connection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		response.setEntity(toHttpEntity(connection));
		// Only the first value of each header is kept. The null-keyed entry, which
		// HttpURLConnection uses for the status line, is skipped.
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
				response.addHeader(h);
			}
		}
		return response;

	}

	/**
	 * Encodes names and values as application/x-www-form-urlencoded UTF-8; for example, {a=b c}
	 * becomes a=b+c.
	 */
	public String encodeParams(Map<String, String> postParams) {
		return URLEncodedUtils.format(toNameValuePairs(postParams), "UTF-8");
	}

}
