package com.welnetro.androidbaike.tool;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the site's API in the background (a POST when body is set) and hands the answer's value to
 * onValue, or toasts why the request failed.
 */
public abstract class ApiTask extends WeakAsyncTask<String, Void, String, Activity> {
	/**
	 * Set before execute. When it is not null, the request becomes a POST of these bytes.
	 */
	protected byte[] body;

	public ApiTask(Activity target) {
		super(target);
	}

	@Override
	protected String doInBackground(Activity target, String... url) {
		return CommonTool.requestUrl(url[0], body, target);
	}

	@Override
	protected void onPostExecute(Activity target, String result) {
		// A null or empty result means the request failed.
		String info_tip = CommonTool.dealNetworkError(result);
		if (info_tip != null) {
			CommonTool.showToastTip(target, info_tip);
			return;
		}
		// A JSONException thrown by onValue is caught here too and toasted as a parse failure.
		try {
			JSONObject json = new JSONObject(result);
			// Only status 1 reaches onValue. value is null when the answer has no "value".
			if (json.getInt("status") == 1) {
				onValue(target, json.opt("value"), json.optString("msg"));
			} else {
				CommonTool.showToastTip(target, json.getString("msg"));
			}
		} catch (JSONException e) {
			CommonTool.showToastTip(target, "数据解析失败!");
		}
	}

	protected abstract void onValue(Activity target, Object value, String msg) throws JSONException;
}
