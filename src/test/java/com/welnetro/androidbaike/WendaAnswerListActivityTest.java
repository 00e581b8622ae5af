/*
 * Tests the question-and-answer screen for question 1 against the local server. It checks the
 * question row and its answer row, writing an answer through the answer box, and the relative-time
 * wording. open() builds the screen with the qid extra and keeps its list and answer box in
 * fields. Any test that reads those fields must call open() first.
 */
package com.welnetro.androidbaike;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.activity.WendaAnswerListActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WendaAnswerListActivityTest extends SiteTestBase {
	private ListView list;
	private ViewGroup answerBox;

	/**
	 * The content layout holds the list first and the answer box second. The two expected rows are
	 * the question and its one answer.
	 */
	private void open() throws Exception {
		WendaAnswerListActivity activity = Robolectric.buildActivity(WendaAnswerListActivity.class,
				new Intent(app, WendaAnswerListActivity.class).putExtra("qid", "1")).setup().get();
		ViewGroup layout = (ViewGroup) content(activity);
		list = (ListView) layout.getChildAt(0);
		answerBox = (ViewGroup) layout.getChildAt(1);
		waitFor(() -> list.getChildCount() == 2);
	}

	/**
	 * The expected time text comes from the same helper, because the wording depends on how long
	 * ago the moment was.
	 */
	private static String passed(String time) throws Exception {
		return CommonTool.getTimePassed(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
	}

	@Test
	public void showsTheQuestionThenItsAnswers() throws Exception {
		open();
		View question = list.getChildAt(0);
		assertEquals("小龙", text(question, R.id.txt_question_usernick));
		assertEquals("扎马步每天要练多久？", text(question, R.id.txt_question_content));
		assertEquals(passed("2026-12-10 08:00:00"), text(question, R.id.txt_question_time));
		assertEquals("来自手机", text(question, R.id.txt_question_from));
		View answer = list.getChildAt(1);
		assertEquals("师父", text(answer, R.id.txt_answer_usernick));
		assertEquals("初练每天半个时辰，循序渐进。", text(answer, R.id.txt_answer_content));
		assertEquals(passed("2026-12-11 20:00:00"), text(answer, R.id.txt_answer_time));
		assertEquals("来自网页", text(answer, R.id.txt_answer_from));
	}

	@Test
	public void writeShowsTheBoxAndSendAddsTheAnswerOrShowsTheRefusal() throws Exception {
		open();
		list.getChildAt(0).findViewById(R.id.btn_write_reply).performClick();
		assertEquals(View.VISIBLE, answerBox.getVisibility());
		// The answer box's second child is the send button. An empty box is refused with a toast.
		answerBox.getChildAt(1).performClick();
		waitFor(() -> "回答不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) answerBox.getChildAt(0)).setText("先站桩，再练拳。");
		answerBox.getChildAt(1).performClick();
		// The new answer is appended as a third row. No user is stored here, so the server gives
		// it the guest nick.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("先站桩，再练拳。", text(list.getChildAt(2), R.id.txt_answer_content));
		assertEquals("游客", text(list.getChildAt(2), R.id.txt_answer_usernick));
		assertEquals(View.GONE, answerBox.getVisibility());
	}

	private static String ago(long seconds) {
		return CommonTool.getTimePassed(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void timePassedWordsEachRange() {
		// Each offset sits 10 seconds inside its range so the test's own runtime cannot push it
		// over a boundary. For example, 310 s gives 5 minutes, 10810 s gives 3 hours and 172810 s
		// gives 2 days.
		assertEquals("刚刚", ago(30));
		assertEquals("5分钟前", ago(5 * 60 + 10));
		assertEquals("3小时前", ago(3 * 3600 + 10));
		assertEquals("2天前", ago(2 * 86400 + 10));
	}
}
