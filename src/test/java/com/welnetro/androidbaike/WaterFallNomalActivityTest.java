/*
 * Tests the launcher's large-image list end to end against the local server. It covers paging by
 * pulling, the sort tabs, a missing network, a stopped server, refused or empty answers, the
 * my-items and grid screens, and photo upload. Each test launches through SiteTestBase, acts by
 * clicks or pulls, and waits on the list rows or the latest toast. Screens the launcher starts are
 * read from Robolectric's started-intent queue and built by hand. Two tests change conditions: one
 * clears the active network through the ConnectivityManager shadow, and one serves answers from a
 * separate JDK HttpServer whose canned reply the test changes midway.
 */
package com.welnetro.androidbaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.baike.zhongguogongfu.R;
import com.sun.net.httpserver.HttpServer;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.adapter.WaterFallListAdapter;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The large-image list, the launcher, and the screens its buttons open. */
public class WaterFallNomalActivityTest extends SiteTestBase {
	/**
	 * A null price means the price bar must be GONE. Otherwise the bar must be VISIBLE and carry
	 * exactly that price text.
	 */
	private static void assertRow(View row, String description, String stat, String price) {
		assertEquals(description, text(row, R.id.txtShaiwuDesc));
		assertEquals(stat, text(row, R.id.txtShaiwuStat));
		assertEquals(price == null ? View.GONE : View.VISIBLE,
				row.findViewById(R.id.shaiwu_price_linearlayout).getVisibility());
		if (price != null) {
			assertEquals(price, text(row, R.id.shaiwu_price_tip));
		}
	}

	@Test
	public void firstPageShowsThenPullUpAppendsAndPullDownReloads() throws Exception {
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.waterfall_nomal_tip_LL).getVisibility());
		assertRow(list.getChildAt(0), "少林棍", "喜欢 2 分享 3", "￥25元");
		// Each page here holds one row. A pull up appends page 2, so the list goes from 1 row to
		// 2, and a pull down reloads page 1 and replaces it, back to 1 row.
		pull(activity, -200);
		waitFor(() -> list.getChildCount() == 2);
		assertRow(list.getChildAt(1), "太极剑", "喜欢 1 分享 9", null);
		pull(activity, 200);
		waitFor(() -> list.getChildCount() == 1);
		assertRow(list.getChildAt(0), "少林棍", "喜欢 2 分享 3", "￥25元");
		// leaving while a pull-up load runs: its result must not arrive
		pull(activity, -200);
		// onDestroy is called directly while the pull-up load is still in flight.
		activity.onDestroy();
		FutureTask<Object> after = new FutureTask<Object>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after); // runs once the load's background work is done
		// Blocks until the FutureTask has run. On the serial executor, that means the load's
		// background step finished first.
		after.get();
		// Runs the load's queued result on the main looper. The test fails only if that step
		// throws, since nothing is asserted afterwards.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachSortTabShowsItsOrder() throws Exception {
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		int[] tabs = { R.id.waterfall_nomal_rb_mostforward, R.id.waterfall_nomal_rb_mostfav,
				R.id.waterfall_nomal_rb_mosthotreply };
		// For each tab in order, this holds the description, stats line and price expected in the
		// first row. A null price means no buy bar.
		final String[][] firsts = { { "太极剑", "喜欢 1 分享 9", null },
				// a price without a url shows no buy bar
				{ "咏春木人桩", "喜欢 8 分享 1", null }, { "少林棍", "喜欢 2 分享 3", "￥25元" } };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			final String first = firsts[i][0];
			// The old row stays until the new page replaces it, so the test waits for one row
			// whose description matches, not for the count alone.
			waitFor(() -> list.getChildCount() == 1 && first.equals(text(list.getChildAt(0), R.id.txtShaiwuDesc)));
			assertRow(list.getChildAt(0), first, firsts[i][1], firsts[i][2]);
		}
	}

	@Test
	public void withoutNetworkNothingIsAskedAndTheSettingsResultReloads() throws Exception {
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real NetworkInfo is kept so it can be restored before the settings result.
		NetworkInfo network = cm.getActiveNetworkInfo();
		ShadowConnectivityManager shadowCm = shadowOf(cm);
		shadowCm.setActiveNetworkInfo(null);
		pull(activity, 200);
		View header = ((ViewGroup) activity.findViewById(R.id.waterfall_nomal_listview)).getChildAt(0);
		// The list's first child is the refresh header. With no network, a pull down leaves it
		// hidden.
		assertEquals(View.GONE, header.getVisibility());
		activity.findViewById(R.id.waterfall_nomal_rb_mostforward).performClick();
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// The tab click empties the list. With no network, after 200 ms and a looper run, nothing
		// has loaded and no toast has appeared.
		assertEquals(0, list.getCount());
		assertNull(ShadowToast.getLatestToast());
		// A pull up with no network raises a dialog. Its positive button starts the wireless
		// settings screen for a result.
		pull(activity, -200);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		shadowCm.setActiveNetworkInfo(network);
		// The network is restored first, because receiving the settings result makes the screen
		// reload the current tab, which is most-forwarded.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		waitFor(() -> list.getChildCount() == 1 && "太极剑".equals(text(list.getChildAt(0), R.id.txtShaiwuDesc)));
	}

	@Test
	public void anUnreachableServerGivesTheNetworkTipAndKeepsTheList() throws Exception {
		WaterFallNomalActivity activity = launch();
		// With the server stopped, the next request cannot connect. The rows already shown must
		// stay in place.
		server.stop();
		pull(activity, 200);
		waitFor(() -> "网络连接失败，请稍后重试下拉刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("少林棍", text(list(activity).getChildAt(0), R.id.txtShaiwuDesc));
	}

	@Test
	public void aRefusalAndAnEmptyPageHaveTheirOwnToasts() throws Exception {
		// A one-element array lets the handler lambda read whichever answer the test sets later.
		final String[] answer = { "{\"status\":0,\"msg\":\"维护中\"}" };
		// Port 0 lets the system pick a free port. The handler sends the current answer for every
		// path.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		// Points the app at this server instead of the SiteServer that SiteTestBase started.
		CommonTool.setGlobal("setting", "api_host", "http://127.0.0.1:" + fake.getAddress().getPort(), app);
		WaterFallNomalActivity activity = Robolectric.setupActivity(WaterFallNomalActivity.class);
		// A status of 0 gives the hot-list error toast.
		waitFor(() -> "获取热门列表出错，请重试下拉刷新".equals(ShadowToast.getTextOfLatestToast()));
		// A status of 1 with an empty result gives the not-found toast instead.
		answer[0] = "{\"status\":1,\"msg\":\"\",\"value\":{\"result\":[]}}";
		pull(activity, 200);
		waitFor(() -> "没有找到热门列表!".equals(ShadowToast.getTextOfLatestToast()));
		fake.stop(0);
	}

	/** Starts the screen of the intent and waits for its descriptions, in order. */
	private static AbsListView shows(Class<? extends Activity> screen, Intent intent, String... descriptions)
			throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen's content root is itself the list. getCount counts adapter items, so rows
		// that are not laid out still count.
		final AbsListView list = (AbsListView) content(Robolectric.buildActivity(screen, intent).setup().get());
		waitFor(() -> list.getCount() == descriptions.length);
		for (int i = 0; i < descriptions.length; i++) {
			assertEquals(descriptions[i], ((WaterFallListAdapter) list.getAdapter()).getItem(i).description);
		}
		return list;
	}

	@Test
	public void theMyButtonShowsThatUsersItemsAndGridModeShowsTheTypeThenTheUsersItemsInAGrid() throws Exception {
		// User 7 owns two items. The server returns them newest first.
		CommonTool.setGlobal("User", "userId", "7", app);
		WaterFallNomalActivity activity = launch();
		activity.findViewById(R.id.waterfall_nomal_new_imgbtn).performClick();
		Intent mine = shadowOf(activity).getNextStartedActivity();
		assertTrue(shows(MyShaiwuListActivity.class, mine, "少林棍", "咏春木人桩") instanceof ListView);
		// A tab is chosen first, because grid mode carries the current tab as its type extra.
		activity.findViewById(R.id.waterfall_nomal_rb_mostforward).performClick();
		activity.findViewById(R.id.waterfall_nomal_rb_listscal_title).performClick();
		// The mode switch stores modeltype 1, finishes the launcher and starts the grid screen.
		assertEquals("1", CommonTool.getGlobal("model", "modeltype", app));
		assertTrue(activity.isFinishing());
		Intent grid = shadowOf(activity).getNextStartedActivity();
		assertEquals("mostforward", grid.getStringExtra("type"));
		assertTrue(shows(WaterFallActivity.class, grid, "太极剑", "少林棍", "咏春木人桩") instanceof GridView);
		// modeltype 1 stays stored, so after a relaunch the new button opens the grid layout of
		// the user's items instead of the list.
		activity = launch();
		activity.findViewById(R.id.waterfall_nomal_new_imgbtn).performClick();
		mine = shadowOf(activity).getNextStartedActivity();
		assertTrue(shows(WaterFallWithLayoutActivity.class, mine, "少林棍", "咏春木人桩") instanceof GridView);
	}

	/** Opens the camera dialog, presses its button and returns the request that it starts. */
	private static Intent cameraRequest(Activity activity, int button) {
		activity.findViewById(R.id.waterfall_nomal_camera_imgbtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the dialog's pending work so that the started request is recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void aPhotoOrAPickedPictureIsUploadedAndShowsAfterTheHotButtonReloadsAndCancelUploadsNothing()
			throws Exception {
		CommonTool.setGlobal("User", "userId", "7", app);
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		ShadowActivity shadow = shadowOf(activity);
		Intent capture = cameraRequest(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// A canceled result must upload nothing, even though its data holds a picture.
		shadow.receiveResult(capture, Activity.RESULT_CANCELED, photo);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
		shadow.receiveResult(capture, Activity.RESULT_OK, photo);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast record so that the next wait cannot pass on the first upload's toast.
		ShadowToast.reset();
		Intent pick = cameraRequest(activity, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The picked content URI is backed by a picture file from the server's folder through the
		// shadow content resolver.
		shadowOf(activity.getContentResolver()).registerInputStream(picked,
				new FileInputStream("stubs/siteserver/1.png"));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.waterfall_nomal_hot_imgbtn).performClick();
		// The server gives each upload the current time and its own description, so after the hot
		// button reloads, the newest upload comes first.
		waitFor(() -> list.getChildCount() == 1 && "手机晒物".equals(text(list.getChildAt(0), R.id.txtShaiwuDesc)));
	}
}
