package com.welnetro.androidbaike;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import siteserver.SiteServer;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {
	/**
	 * Shared by the tests that read or store settings through CommonTool.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected SiteServer server;

	@Before
	public void startServer() throws Exception {
		server = new SiteServer();
		// Each server takes a free port, so the host is stored anew for every test, before the
		// test builds any activity.
		CommonTool.setGlobal("setting", "api_host", server.getAddress(), app);
	}

	@After
	public void stopServer() {
		// The next test starts a new server, so likes, deletions and uploads made here never carry
		// over.
		server.stop();
	}

	/** Runs the main looper, a frame each 20 ms, until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the first round, so one that already holds returns at
		// once. Idling runs main-looper work due within the next 20 ms; the sleep gives background
		// threads and the server real time.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Checked once more so that running out of rounds fails the test. The condition is called
		// again, so it must have no side effects.
		assertTrue(condition.call());
	}

	/** Starts the launcher and waits for its first row. */
	protected WaterFallNomalActivity launch() throws Exception {
		WaterFallNomalActivity activity = Robolectric.setupActivity(WaterFallNomalActivity.class);
		final ListView list = list(activity);
		waitFor(() -> list.getChildCount() > 0);
		return activity;
	}

	protected static ListView list(Activity activity) {
		// The rows are children of the inner ListView, not of the pull-to-refresh wrapper.
		return ((PullToRefreshListView) activity.findViewById(R.id.waterfall_nomal_listview)).getRefreshableView();
	}

	/** The first view that the activity's content holds. */
	protected static View content(Activity activity) {
		// For screens that build their layout in code, this child is the root they set.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A drag on the list's first picture, down (dy > 0) or up, released at once. */
	protected static void pull(Activity activity, int dy) {
		View view = activity.findViewById(R.id.waterfall_nomal_listview);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// No MOVE events come between. With dy = -200 the release lands at y = -100, above the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}
}
