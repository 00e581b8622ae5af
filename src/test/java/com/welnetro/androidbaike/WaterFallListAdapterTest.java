/*
 * Tests each button and menu option on a row of the launcher's list against the SiteServer that
 * SiteTestBase starts. Each test clicks in a row, then checks the row's text, the latest toast or
 * the intent of the next started screen. Robolectric does not start those screens itself, so the
 * tests build them by hand from that intent. The helpers more and next hold the two steps most
 * tests share: picking an option from the row's dialog menu, and taking the next started activity
 * while asserting its class. Sign-in state comes from the User/userId global, which a test stores
 * before launch.
 */
package com.welnetro.androidbaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.activity.WebviewActivity;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The actions on a row of the running list. */
public class WaterFallListAdapterTest extends SiteTestBase {
	/** Opens the row's "more" menu and picks the option. */
	private static void more(View row, int option) {
		// The menu is the latest dialog Robolectric recorded, so this click must open one.
		row.findViewById(R.id.imgbtnMore).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// A hidden view still accepts performClick, so this check is what proves the option is
		// actually offered for this row.
		assertEquals(View.VISIBLE, menu.findViewById(option).getVisibility());
		menu.findViewById(option).performClick();
	}

	private static Intent next(WaterFallNomalActivity activity, Class<?> expected) {
		// Each call takes the next intent off Robolectric's queue. If no screen was started, the
		// null intent fails with a NullPointerException rather than an assertion.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void likeRaisesTheCountOnceThenShowsTheRefusal() throws Exception {
		final View row = list(launch()).getChildAt(0);
		row.findViewById(R.id.imgbtnFav).performClick();
		// The first row starts at 2 likes, as the launcher test shows, so one accepted like makes
		// 3. The server records each item and uid pair once.
		waitFor(() -> "喜欢 3 分享 3".equals(text(row, R.id.txtShaiwuStat)));
		row.findViewById(R.id.imgbtnFav).performClick();
		// The test waits on the toast, not the text, because the text already matches and would
		// pass before the refusal arrives.
		waitFor(() -> "你已经喜欢过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("喜欢 3 分享 3", text(row, R.id.txtShaiwuStat));
	}

	@Test
	public void buyOpensTheItemsUrl() throws Exception {
		WaterFallNomalActivity activity = launch();
		list(activity).getChildAt(0).findViewById(R.id.shaiwu_goshop_imbtn).performClick();
		Intent intent = next(activity, GoShoppingActivity.class);
		// GoShoppingActivity's content root is taken to be the WebView itself. Its shadow reports
		// the last URL the screen asked it to load, which should be the item's shop link.
		WebView web = (WebView) content(Robolectric.buildActivity(GoShoppingActivity.class, intent).setup().get());
		assertEquals("http://www1.baike.com/shop-1.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareSignedOutOpensTheSignInThatStoresTheUserId() throws Exception {
		WaterFallNomalActivity activity = launch();
		list(activity).getChildAt(0).findViewById(R.id.imgbtnShare).performClick();
		// With no stored userId, the share button finishes the launcher and starts sign-in instead
		// of sharing.
		assertTrue(activity.isFinishing());
		LoginWithThirdParty login = Robolectric.buildActivity(LoginWithThirdParty.class,
				next(activity, LoginWithThirdParty.class)).setup().get();
		// In the sign-in form, the first child is the name field and the second is the submit
		// button.
		ViewGroup form = (ViewGroup) content(login);
		((EditText) form.getChildAt(0)).setText("小龙");
		form.getChildAt(1).performClick();
		waitFor(() -> login.isFinishing());
		// The server answers a login with a numeric uid, which it gives to each new name and
		// reuses for a known one. The app must store that uid as the userId.
		assertTrue(CommonTool.getGlobal("User", "userId", app).matches("\\d+"));
		assertEquals(WaterFallNomalActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSignedInReachesTheChooserWithTheContent() throws Exception {
		// Stored before launch, so the share button sees a signed-in user and goes straight to the
		// share screen.
		CommonTool.setGlobal("User", "userId", "8", app);
		WaterFallNomalActivity activity = launch();
		list(activity).getChildAt(0).findViewById(R.id.imgbtnShare).performClick();
		SiteArticleShareActivity share = Robolectric.buildActivity(SiteArticleShareActivity.class,
				next(activity, SiteArticleShareActivity.class)).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent as EXTRA_INTENT. Its text is the row's
		// description, a space, then the picture URL that the server rewrote to its own address.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("少林棍 " + server.getAddress() + "/pic/1.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void saveWritesTheCachedPicture() throws Exception {
		// External storage is marked as mounted so the save has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WaterFallNomalActivity activity = launch();
		String url = server.getAddress() + "/pic/1.png";
		// Waits until the first row's picture is in the app's file cache, because the saved file
		// is expected to be that cached picture.
		waitFor(() -> FileTool.getUpdatedFileCache(url, 30, 1, activity, 1, 1) != null);
		more(list(activity).getChildAt(0), R.id.txtOptionSave);
		// The expected file name is the MD5 of the picture URL plus .png, under the app's package
		// image folder.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"/baike/com.baike.zhongguogongfu/img/" + CommonTool.getMD5Str(url) + ".png");
		assertTrue(saved.length() > 0);
		assertEquals("图片成功保存到: " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openLinkShowsAnArticleLoadsAnotherAddressAndToastsForNone() throws Exception {
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		// The first row's option opens the in-app article screen. Its text arrives from the
		// server's article/view answer.
		more(list.getChildAt(0), R.id.txtOptionOpenLink);
		SiteArticleViewActivity article = Robolectric.buildActivity(SiteArticleViewActivity.class,
				next(activity, SiteArticleViewActivity.class)).setup().get();
		TextView text = (TextView) ((ViewGroup) content(article)).getChildAt(0);
		waitFor(() -> text.getText().toString().startsWith("少林棍法\n\n"));
		// A pull up appends page 2. That row's link opens the web view screen with the address
		// passed in the url extra.
		pull(activity, -200);
		waitFor(() -> list.getChildCount() == 2);
		more(list.getChildAt(1), R.id.txtOptionOpenLink);
		assertEquals("http://www1.baike.com/video-2.html",
				next(activity, WebviewActivity.class).getStringExtra("url"));
		// Under the most-liked order, the first item has no source link, so the option gives only
		// a toast. Waiting for both one row and its description keeps the stale row from passing
		// the check.
		activity.findViewById(R.id.waterfall_nomal_rb_mostfav).performClick();
		waitFor(() -> list.getChildCount() == 1 && "咏春木人桩".equals(text(list.getChildAt(0), R.id.txtShaiwuDesc)));
		more(list.getChildAt(0), R.id.txtOptionOpenLink);
		assertEquals("源地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesOnesOwnItemAndShowsTheRefusalForAnothers() throws Exception {
		// User 7 owns the first item in the default order, so the server accepts the delete only
		// for that uid.
		CommonTool.setGlobal("User", "userId", "7", app);
		WaterFallNomalActivity activity = launch();
		final ListView list = list(activity);
		more(list.getChildAt(0), R.id.txtOptionDel);
		waitFor(() -> "删除分享成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.waterfall_nomal_hot_imgbtn).performClick();
		// The hot button reloads from the server. With the first item deleted, another user's item
		// now comes first, and deleting it is refused.
		waitFor(() -> list.getChildCount() == 1 && "太极剑".equals(text(list.getChildAt(0), R.id.txtShaiwuDesc)));
		more(list.getChildAt(0), R.id.txtOptionDel);
		waitFor(() -> "只能删除自己的晒物".equals(ShadowToast.getTextOfLatestToast()));
	}
}
