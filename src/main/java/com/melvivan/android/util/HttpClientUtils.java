/*
 * Sends HTTP GET and POST requests to the server host stored in default shared preferences, and
 * checks whether an address answers with status 200. The lazily created singleton keeps no
 * per-request state. Each call builds its own DefaultHttpClient with connect and read timeouts and
 * shuts its connection manager down in finally, so connections are never reused between calls. The
 * public request methods use 30-second timeouts and return the UTF-8 response body. Any status
 * other than 200 becomes an exception: GET wraps every failure in ServerDataRequestException,
 * while POST rethrows the original.
 */
package com.melvivan.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.exception.ServerDataRequestException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
	private static final String TAG = "HttpClientUtils";

	private static HttpClientUtils instance;

	private HttpClientUtils() {

	}

	public static HttpClientUtils getInstance() {
		// Locking on the class keeps two threads from both seeing null and creating two instances.
		synchronized (HttpClientUtils.class) {
			if (instance == null) {
				instance = new HttpClientUtils();
			}
			return instance;
		}
	}

	/**
	 * Values are in milliseconds (30 * 1000 = 30 s) and feed the public request overloads;
	 * checkLink uses its own 10 s.
	 */
	private static int DEFAULT_WAIT_TIME = 30 * 1000;
	private static int DEFAULT_SO_TIME = 30 * 1000;

	public boolean checkLink(String serverAddr) {
		Log.d(TAG, "Check Link Start");
		// A null or empty address reports unreachable without touching the network.
		if (serverAddr == null || serverAddr.length() == 0) {
			return false;
		}
		HttpGet get = new HttpGet("http://" + serverAddr);
		HttpParams params = getHttpParams(10 * 1000, 10 * 1000);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpResponse response = httpClient.execute(get);
			Log.d(TAG, "Check Link End");
			int statusCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as reachable, so 404 or 500 also return false.
			if (statusCode == HttpStatus.SC_OK)
				return true;
			else {
				return false;
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures, timeouts included, report unreachable instead of
			// propagating.
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// Runs whether execute returned or threw, releasing the per-call client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The connection timeout bounds opening the TCP connection, and the so timeout bounds each
	 * wait for incoming data.
	 */
	private synchronized HttpParams getHttpParams(int waitTime, int soTime) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, waitTime);
		HttpConnectionParams.setSoTimeout(params, soTime);
		return params;
	}

	private synchronized HttpParams getHttpParams(int waitTime, int soTime,
			int size) {
		HttpParams httpParams = getHttpParams(waitTime, soTime);
		HttpConnectionParams.setSocketBufferSize(httpParams, size);
		return httpParams;
	}

	private String doGetRequest(Context context, String url,
			Map<String, String> params, int waitTime, int soTime)
			throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// A missing preference falls back to "", which the next check rejects with a plain
		// Exception thrown before the wrapping try.
		String serverAddr = preferences.getString("preference_key_server_address",
				"");
		if (serverAddr == null || serverAddr.length() == 0) {
			throw new Exception("Invalid server address");
		}
		HttpParams httpParams = getHttpParams(waitTime, soTime);
		StringBuffer urlSb = new StringBuffer("http://" + serverAddr + "/" + url);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		if (params != null && params.size() > 0) {
			int i = 0;
			for (String key : params.keySet()) {
				result.put(key, params.get(key));
				// The first pair gets "?" and later ones "&", in HashMap iteration order; values
				// are form-encoded, keys are appended as given, so {a=1, b="x y"} gives
				// "?a=1&b=x+y" in some order.
				if (i == 0) {
					urlSb.append("?").append(key).append("=")
							.append(URLEncoder.encode(params.get(key)));
				} else {
					urlSb.append("&").append(key).append("=")
							.append(URLEncoder.encode(params.get(key)));
				}
				i++;
			}
		}
		HttpGet get = new HttpGet(urlSb.toString());
		// Logs only the path, not the query string.
		Log.d("HttpClientUtils", get.getURI().getPath());
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d(TAG, "返回数据: " + resData);
				return resData;
			} else {
				// Thrown inside the try, so the catch below wraps it like any I/O error.
				throw new Exception("Status Code: "
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			// Callers see ServerDataRequestException for every failure past the address check.
			throw new ServerDataRequestException(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private String doPostRequest(Context context, String url,
			Map<String, String> params, Integer waitTime, Integer soTime)
			throws Exception {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String serverAddr = preferences.getString("preference_key_server_address",
				"");
		if (serverAddr == null || serverAddr.length() == 0) {
			throw new Exception("Invalid server address");
		}
		// The Integer arguments are unboxed here.
		HttpParams httpParams = getHttpParams(waitTime, soTime);
		HttpPost post = new HttpPost("http://" + serverAddr + "/" + url);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// Null or empty params leave this list empty, producing an empty form body.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				NameValuePair nameValuePair = new BasicNameValuePair(key,
						params.get(key));
				pairs.add(nameValuePair);
			}
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d(TAG, "返回数据: " + resData);
				return resData;
			} else {
				throw new Exception("Status Code: "
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			// Rethrown unchanged, unlike the GET path, which wraps.
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String doGetRequest(Context context, String url,
			Map<String, String> params) throws Exception {
		return doGetRequest(context, url, params, DEFAULT_WAIT_TIME,
				DEFAULT_SO_TIME);
	}

	public String doPostRequest(Context context, String url,
			Map<String, String> params) throws Exception {
		return doPostRequest(context, url, params, DEFAULT_WAIT_TIME,
				DEFAULT_SO_TIME);
	}
}
