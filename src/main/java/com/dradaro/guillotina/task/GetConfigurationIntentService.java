/*
 * Fetches configuration from the server on the IntentService worker thread, parses the JSON body
 * into a map with Gson, and posts either that map or any caught exception to the default EventBus
 * for subscribers.
 */
package com.dradaro.guillotina.task;

import android.app.IntentService;
import android.content.Intent;

import com.dradaro.guillotina.util.HttpUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class GetConfigurationIntentService  extends IntentService {
	private static Gson GSON = new Gson();
	
	public GetConfigurationIntentService() {
		super("GetConfigurationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String jsonConfigurationData = HttpUtils.requestData(this, HttpUtils.URL_POST, HttpUtils.GET, null);
			final HashMap<String, String> config = GSON.fromJson(jsonConfigurationData, HashMap.class);
			EventBus.getDefault().post(config);
		}catch(Exception e) {
			EventBus.getDefault().post(e);
		}
	}
}
