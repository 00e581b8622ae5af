/*
 * Shows a question and its answers as one list, with a hidden answer box under it. reloadUI
 * fetches the thread for extra "qid" and rebuilds mItems as one type-0 row for the question, then
 * one type-1 row per answer, and refreshes the adapter. dealSoftKeyboard shows or hides the box
 * together with the keyboard. onClick posts the typed answer; on success it clears the box, hides
 * it and reloads.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnetro.androidbaike.adapter.WendaAnswerListAdapter;
import com.welnetro.androidbaike.model.ListItemModel;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.ApiTask;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答：the question of extra "qid" and its answers, with a box to answer it.
 */
public class WendaAnswerListActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared with the adapter, so it is refilled in place. After a successful load, row 0 always
	 * holds the question.
	 */
	private final List<ListItemModel> mItems = new ArrayList<ListItemModel>();
	private WendaAnswerListAdapter mAdapter;
	private LinearLayout mAnswerBox;
	private EditText mAnswerEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ListView listView = new ListView(this);
		mAdapter = new WendaAnswerListAdapter(this, mItems);
		listView.setAdapter(mAdapter);
		// Height 0 with weight 1 lets the list take all the space the answer box leaves.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mAnswerBox = new LinearLayout(this);
		// Starts hidden; within this class only dealSoftKeyboard(true) makes it visible.
		mAnswerBox.setVisibility(View.GONE);
		mAnswerEdit = new EditText(this);
		mAnswerBox.addView(mAnswerEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(this);
		mAnswerBox.addView(send);
		layout.addView(mAnswerBox);
		setContentView(layout);
		reloadUI();
	}

	private void reloadUI() {
		new ApiTask(this) {
			@Override
			protected void onValue(Activity target, Object value, String msg) throws JSONException {
				// Every question field is read with getString, so a missing key throws
				// JSONException. ApiTask turns that into a parse-failure toast before the list is
				// cleared.
				JSONObject q = ((JSONObject) value).getJSONObject("question");
				WendaQuestion wq = new WendaQuestion();
				wq.usernick = q.getString("usernick");
				wq.question = q.getString("question");
				wq.referer = q.getString("referer");
				wq.question_time = q.getString("question_time");
				// Cleared only after the question has parsed, so an unreadable question keeps the
				// old rows.
				mItems.clear();
				addItem(0, wq);
				JSONArray answers = ((JSONObject) value).getJSONArray("answers");
				for (int i = 0; i < answers.length(); i++) {
					JSONObject a = answers.getJSONObject(i);
					WendaAnswer wa = new WendaAnswer();
					wa.answer_nick = a.getString("answer_nick");
					wa.answer = a.getString("answer");
					wa.referer = a.getString("referer");
					wa.answer_time = a.getString("answer_time");
					addItem(1, wa);
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute("http://www1.baike.com/api.php?m=wenda&a=answerlist&qid="
				+ getIntent().getStringExtra("qid"));
	}

	private void addItem(int type, Object obj) {
		ListItemModel lim = new ListItemModel();
		lim.item_type = type;
		lim.item_obj = obj;
		mItems.add(lim);
	}

	/** Shows the answer box and the soft keyboard, or hides both. */
	public void dealSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAnswerBox.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			mAnswerEdit.requestFocus();
			imm.showSoftInput(mAnswerEdit, 0);
		} else {
			// hideSoftInputFromWindow needs the token of a window that holds the keyboard's focus;
			// the edit field supplies it.
			imm.hideSoftInputFromWindow(mAnswerEdit.getWindowToken(), 0);
		}
	}

	/** 发送回答，游客以 0 发送。 */
	public void onClick(View v) {
		String uid = CommonTool.getGlobal("User", "userId", this);
		// The answer text is URL-encoded, and an empty answer is still sent. On success the box is
		// emptied before it is hidden, so the next opening starts blank. reloadUI then fetches the
		// list again to show the new answer.
		new ApiTask(this) {
			@Override
			protected void onValue(Activity target, Object value, String msg) {
				mAnswerEdit.setText("");
				dealSoftKeyboard(false);
				reloadUI();
			}
		}.execute("http://www1.baike.com/api.php?m=wenda&a=answer&qid="
				+ getIntent().getStringExtra("qid") + "&uid=" + (TextUtils.isEmpty(uid) ? "0" : uid)
				+ "&answer=" + Uri.encode(mAnswerEdit.getText().toString()));
	}
}
