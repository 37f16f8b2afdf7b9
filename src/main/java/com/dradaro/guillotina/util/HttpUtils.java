/*
 * Sends HTTP requests to a fixed service domain with Apache HttpClient and returns the response
 * body as text. requestData prefixes relative paths with the domain and checks connectivity first.
 * It then turns the parameter map into name/value pairs, sent as a query string for GET or as a
 * form-encoded body for PUT, and accepts only status 200. Each call builds its own client and
 * shuts its connection manager down afterwards, so no connection state is shared between calls.
 */
package com.dradaro.guillotina.util;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	public static final String DOMAIN = "http://api.example:9080/service/";

	/**
	 * Timeouts in milliseconds: 15 s for the client requestData uses, 60 s for the long client.
	 */
	public static final int TIMEOUT_SHORT = 15000;
	public static final int TIMEOUT_LONG = 60000;

	public static final int ERROR_UNKNOWN = 500;

	/**
	 * Values for the get flag of requestData: true sends a GET, false a PUT.
	 */
	public static final boolean GET = true;
	public static final boolean PUT = false;
	public static final String URL_POST = "get";
	public static final String URL_GET = "get";


	/**
	 * Connect and socket read timeouts are both TIMEOUT_SHORT; stale checking tests a pooled
	 * connection before reusing it.
	 */
	private static DefaultHttpClient getNewHttpClient() {
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_SHORT);
	    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SHORT);
	    HttpConnectionParams.setStaleCheckingEnabled(httpParameters, true);
        return new DefaultHttpClient(httpParameters);
	}

    private static DefaultHttpClient getNewLongHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_LONG);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_LONG);
        HttpConnectionParams.setStaleCheckingEnabled(httpParameters, true);
        return new DefaultHttpClient(httpParameters);
    }

	public static String requestData(Context context, String url, boolean get, Map<String, String> getParams) throws Exception {
		// A url already containing DOMAIN is used as is; otherwise it is treated as a path, so
		// "get" becomes DOMAIN followed by "get".
		if(!url.contains(DOMAIN)) {
			url = DOMAIN.concat(url);
		}

		if (isNetworkAvailable(context)) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Null params give an empty list, so a GET ends in a bare "?" and a PUT sends an empty
			// body.
			if(getParams != null) {
				for(Map.Entry<String, String> entry : getParams.entrySet()) {
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			HttpResponse response = null;
			HttpClient httpclient = getNewHttpClient();
			try {
				if(get) {
					// Example: params {a=1, b=x y} give url?a=1&b=x+y, with pairs in the map's
					// iteration order.
					HttpGet httpget = new HttpGet(url.concat("?").concat(URLEncodedUtils.format(nameValuePairs,"UTF-8")));
					response = httpclient.execute(httpget);
				}else{

					HttpPut put = new HttpPut(url);
					put.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					response = httpclient.execute(put);
				}

				// Any status other than 200, including other 2xx codes, throws
				// HttpResponseException carrying that code.
				int httpResponseCode = response.getStatusLine().getStatusCode();
				if (httpResponseCode == 200) {
					HttpEntity responseEntity = response.getEntity();
					return convertStreamToString(responseEntity.getContent(), false);
				}
				throw new HttpResponseException(httpResponseCode, "ERROR");
			} catch (Exception e) {
				throw e;
			} finally {
				// Closes this request's connection, whether or not its body was read.
				httpclient.getConnectionManager().shutdown();
			}
		} else {
			// Thrown before any client is built when no network reports CONNECTED.
			throw new NetworkErrorException();
		}
	}

    /**
     * Decompresses with gzip first when isZipped and decodes with the platform default charset.
     * Each line gets a trailing newline, and the final trim removes the last one along with any
     * surrounding whitespace.
     */
    private static String convertStreamToString(InputStream is, boolean isZipped) throws IOException {
        BufferedReader bufferedReader = null;
        if (isZipped) {
            try {
                // If the gzip header cannot be read, the error is passed on.
                bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
            } catch (Exception e1) {
                e1.printStackTrace();
                throw e1;
            }
        } else {
            bufferedReader = new BufferedReader(new InputStreamReader(is));
        }
        StringBuilder response = new StringBuilder();
        String sResponse;
        try {
            if (bufferedReader != null) {
                while ((sResponse = bufferedReader.readLine()) != null) {
                    response = response.append(sResponse + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // The stream is closed even when reading fails, and the error is passed on.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString().trim();
    }

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or a null info
	 * array gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}
}
