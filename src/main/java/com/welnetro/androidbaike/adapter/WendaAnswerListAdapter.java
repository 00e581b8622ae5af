/*
 * Shows a question and its answers in one list, with two kinds of row chosen by each
 * ListItemModel's item_type: 0 for the question and 1 for an answer. getView reuses the given row
 * or builds one through newView, then casts its tag to the holder for that type. It fills the
 * nick, content, source and a relative time. Times are parsed with the adapter's shared pattern,
 * and the raw string is shown when parsing fails.
 */
package com.welnetro.androidbaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.activity.WendaAnswerListActivity;
import com.welnetro.androidbaike.model.ListItemModel;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaAnswerListAdapter extends ArrayAdapter<ListItemModel> {
	/**
	 * A time string that does not follow this pattern throws ParseException, which getView catches
	 * and handles by showing the raw text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public WendaAnswerListAdapter(Context context, List<ListItemModel> answerListData) {
		super(context, 0, answerListData);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public ListItemModel getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two row types match the two item_type values. ListView needs getItemViewType to return 0
		// to count-1, so item_type must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ListItemModel lim = getItem(position);
		// Rows are recycled per view type, so a convertView handed to getView carries the holder
		// class for this position's type.
		return lim.item_type;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	private static class ItemViewCacheQuestion {
		private TextView mTextViewUserNick;
		private TextView mTextViewContent;
		private TextView mTextViewUpdateTime;
		private TextView mTextViewFrom;
		private Button mBtnWriteAnswer;
	}

	private static class ItemViewCacheAnswer {
		private TextView mTextViewUserNick;
		private TextView mTextViewContent;
		private TextView mTextViewUpdateTime;
		private TextView mTextViewFrom;
	}

	/**
	 * position is not used. Rows are inflated against the list with attachToRoot false so the list
	 * supplies layout params. A type other than 0 or 1 returns null.
	 */
	public View newView(ViewGroup viewGroup, int position, int type) {
		View view = null;
		LayoutInflater vi = null;
		switch (type) {
		case 0: // 0为Question
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.wenda_question_list_item_for_answerlist, viewGroup, false);
			ItemViewCacheQuestion ivcq = new ItemViewCacheQuestion();
			ivcq.mTextViewUserNick = (TextView) view.findViewById(R.id.txt_question_usernick);
			ivcq.mTextViewContent = (TextView) view.findViewById(R.id.txt_question_content);
			ivcq.mTextViewUpdateTime = (TextView) view.findViewById(R.id.txt_question_time);
			ivcq.mBtnWriteAnswer = (Button) view.findViewById(R.id.btn_write_reply);
			ivcq.mTextViewFrom = (TextView) view.findViewById(R.id.txt_question_from);
			view.setTag(ivcq);
			break;
		case 1:// 1为Answer
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.wenda_answer_list_item, viewGroup, false);
			ItemViewCacheAnswer ivca = new ItemViewCacheAnswer();
			ivca.mTextViewUserNick = (TextView) view.findViewById(R.id.txt_answer_usernick);
			ivca.mTextViewContent = (TextView) view.findViewById(R.id.txt_answer_content);
			ivca.mTextViewUpdateTime = (TextView) view.findViewById(R.id.txt_answer_time);
			ivca.mTextViewFrom = (TextView) view.findViewById(R.id.txt_answer_from);
			view.setTag(ivca);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		ListItemModel lim = getItem(position);

		View rowView;
		if (convertView == null) {
			rowView = newView(parent, position, lim.item_type);
		} else {
			rowView = convertView;
		}

		// 每次使用到View的时候都将点击事件清空
		rowView.setOnClickListener(null);

		switch (lim.item_type) {
		case 0:// 0为Question
			WendaQuestion wq = (WendaQuestion) lim.item_obj;
			ItemViewCacheQuestion ivcq = (ItemViewCacheQuestion) rowView.getTag();
			ivcq.mTextViewUserNick.setText(wq.usernick);
			ivcq.mTextViewContent.setText(wq.question);
			ivcq.mTextViewFrom.setText("来自" + wq.referer);
			try {
				// getTimePassed turns the parsed date into the text shown as the update time.
				Date dateQT = sdf.parse(wq.question_time);
				ivcq.mTextViewUpdateTime.setText(CommonTool.getTimePassed(dateQT));
			} catch (ParseException e) {
				ivcq.mTextViewUpdateTime.setText(wq.question_time);
			}
			// The click casts the button's context to WendaAnswerListActivity, so this adapter
			// must be shown inside that activity.
			ivcq.mBtnWriteAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WendaAnswerListActivity) v.getContext()).dealSoftKeyboard(true);
				}
			});
			break;
		case 1:// 1为Answer
			// For type 1, item_obj must be a WendaAnswer, and its fields fill the answer holder.
			WendaAnswer wa = (WendaAnswer) lim.item_obj;
			ItemViewCacheAnswer ivca = (ItemViewCacheAnswer) rowView.getTag();
			ivca.mTextViewUserNick.setText(wa.answer_nick);
			ivca.mTextViewContent.setText(wa.answer);
			ivca.mTextViewFrom.setText("来自" + wa.referer);
			try {
				Date dateQT = sdf.parse(wa.answer_time);
				ivca.mTextViewUpdateTime.setText(CommonTool.getTimePassed(dateQT));
			} catch (ParseException e) {
				ivca.mTextViewUpdateTime.setText(wa.answer_time);
			}
			break;
		default:
			break;
		}
		return rowView;
	}
}
