/*
 * Runs the app under Robolectric against a local SiteServer. It opens either the waterfall
 * launcher or, when the qid system property is set, the answer list for that question. It then
 * lets the main looper work, prints the visible texts of each list row and draws the window's
 * decor view into a PNG under target. It is meant for reading the output by hand, not for checking
 * results.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.activity.WendaAnswerListActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import siteserver.SiteServer;

/**
 * The start (README): runs the app as a phone would, under Robolectric, against the stand-in
 * server; prints what the screen's list shows and writes target/screenshot.png. With -Dqid=N it
 * opens the answer list of question N. Left out of the plain test run; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		SiteServer server = new SiteServer();
		CommonTool.setGlobal("setting", "api_host", server.getAddress(), RuntimeEnvironment.getApplication());
		String qid = System.getProperty("qid");
		Activity activity;
		ListView list;
		if (qid == null) {
			activity = Robolectric.setupActivity(WaterFallNomalActivity.class);
			list = SiteTestBase.list(activity);
		} else {
			activity = Robolectric.buildActivity(WendaAnswerListActivity.class,
					new Intent().putExtra("qid", qid)).setup().get();
			// The answer screen's content root is a ViewGroup, and its first child is taken to be
			// the list.
			list = (ListView) ((ViewGroup) SiteTestBase.content(activity)).getChildAt(0);
		}
		// Idles at least 50 rounds and at most 150 rounds of about 20 ms each. After round 50 it
		// stops as soon as the list has a row. If the list is still empty after 150 rounds, the
		// code still goes on to print and draw.
		for (int i = 0; i < 150 && (i < 50 || list.getChildCount() == 0); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			System.out.println("row " + (i + 1) + ":" + row);
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes its size from the decor view as laid out by setup. PNG is lossless, so
		// the quality argument of 100 has no effect.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshot.png");
		server.stop();
	}

	/**
	 * Walks the view tree depth first and appends each TextView's text after a bar. A child that
	 * is not VISIBLE is skipped together with everything under it. The starting row view itself is
	 * not checked for visibility.
	 */
	private static void texts(View view, StringBuilder row) {
		if (view instanceof TextView) {
			row.append(" | ").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				texts(child, row);
			}
		}
	}
}
