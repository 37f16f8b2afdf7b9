/*
 * Calls HttpUtils.requestData directly against the harness's server, with no activity. It checks
 * where GET and PUT put the parameters, that the body is trimmed, that a non-200 status throws
 * with its code, and that with no network it throws before sending anything.
 */
package com.dradaro.guillotina;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.dradaro.guillotina.util.HttpUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private final Harness harness = new Harness();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A LinkedHashMap keeps nom before n, matching the expected order.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	@Before
	public void startServer() throws Exception {
		harness.startServer();
		// The space checks form encoding, which turns it into "+".
		params.put("nom", "a b");
		params.put("n", "1");
	}

	@After
	public void close() {
		harness.close();
	}

	@Test
	public void getSendsQueryStringAndPutSendsFormBodyAndBothReturnTheTrimmedBody() throws Exception {
		harness.serve(200, "  {\"activa\":\"1\"}\n\n");
		assertEquals("{\"activa\":\"1\"}", HttpUtils.requestData(context, HttpUtils.URL_GET, HttpUtils.GET, params));
		assertEquals("{\"activa\":\"1\"}", HttpUtils.requestData(context, HttpUtils.DOMAIN + "get", HttpUtils.PUT, params));
		// A GET has no body, so its recorded line ends in a space.
		assertEquals("GET /service/get?nom=a+b&n=1 ", harness.requests.get(0));
		assertEquals("PUT /service/get nom=a+b&n=1", harness.requests.get(1));
	}

	@Test
	public void otherStatusThrowsItsCodeAndNoNetworkThrowsWithoutARequest() throws Exception {
		harness.serve(404, "not here");
		try {
			HttpUtils.requestData(context, HttpUtils.URL_GET, HttpUtils.GET, null);
			fail();
		} catch (HttpResponseException e) {
			assertEquals(404, e.getStatusCode());
		}
		// The 404 still counts as one request, the baseline for the count below.
		assertEquals(1, harness.requests.size());

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are set disconnected; the count staying at 1 shows no request was
		// sent.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		try {
			HttpUtils.requestData(context, HttpUtils.URL_GET, HttpUtils.GET, null);
			fail();
		} catch (NetworkErrorException expected) {
		}
		assertEquals(1, harness.requests.size());
	}
}
