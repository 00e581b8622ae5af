package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK, which can't be had here: it records each event and logs it,
 * nothing more.
 */
public class MobclickAgent {
	/**
	 * Kept for tests to read; the real agent has no such list.
	 */
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String event) {
		events.add(event);
		Log.i("MobclickAgent", event);
	}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context);
	}
}
