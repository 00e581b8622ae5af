/*
 * Runs one like request off the main thread for the given msgid and uid. It reports the outcome
 * only as messages to the handler, which handles them on its own thread.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.os.Handler;

import com.welnetro.androidbaike.tool.CommonTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes an item, and answers the handler: 0 no connection, 1 an unreadable answer, 2 the
 * server's refusal, 3 success (arg1 1); the server's message as obj.
 */
public class ChooseLoveThread extends Thread {
	private final Context context;
	private final String msgid;
	private final String uid;
	private final Handler handler;

	public ChooseLoveThread(Context context, String msgid, String uid, Handler handler) {
		this.context = context;
		this.msgid = msgid;
		this.uid = uid;
		this.handler = handler;
	}

	@Override
	public void run() {
		String result = CommonTool.getDataFromUrl(
				"http://www1.baike.com/api.php?m=shaiwu&a=love&msgid=" + msgid + "&uid=" + uid,
				context);
		// getDataFromUrl returns null on a non-200 answer or an I/O error, and both are reported
		// as 0.
		if (result == null) {
			handler.sendEmptyMessage(0);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("status") == 1) {
				// A missing msg key throws here and is reported as 1 instead.
				handler.obtainMessage(3, 1, 0, json.getString("msg")).sendToTarget();
			} else {
				handler.obtainMessage(2, json.getString("msg")).sendToTarget();
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(1);
		}
	}
}
