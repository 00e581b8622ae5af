/*
 * Shows one requested page of 20 of the stored user's items. onCreate builds the view from
 * createListView, binds a WaterFallListAdapter to mList and calls reloadUI. reloadUI fetches
 * getListUrl through ApiTask and refills mList in place. Subclasses change only the kind of view
 * or the address.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welnetro.androidbaike.adapter.WaterFallListAdapter;
import com.welnetro.androidbaike.model.ImageWalterObj;
import com.welnetro.androidbaike.tool.ApiTask;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的晒物：the signed-in user's items, one page of them.
 */
public class MyShaiwuListActivity extends Activity {
	/**
	 * The adapter holds this same list object, so it is cleared and refilled but never replaced;
	 * final enforces that.
	 */
	private final List<ImageWalterObj> mList = new ArrayList<ImageWalterObj>();
	private WaterFallListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbsListView listView = createListView();
		mAdapter = new WaterFallListAdapter(this, mList);
		listView.setAdapter(mAdapter);
		setContentView(listView);
		reloadUI();
	}

	protected AbsListView createListView() {
		return new ListView(this);
	}

	/** The address of the page that this screen shows. */
	protected String getListUrl() {
		// When no user is stored, getGlobal gives "" and the uid parameter goes out empty.
		return "http://www1.baike.com/api.php?m=shaiwu&a=mylist&uid="
				+ CommonTool.getGlobal("User", "userId", this) + "&count=20&page=1";
	}

	public void reloadUI() {
		new ApiTask(this) {
			@Override
			protected void onValue(Activity target, Object value, String msg) throws JSONException {
				JSONArray jar = ((JSONObject) value).getJSONArray("result");
				// Cleared only after a successful answer, so a failed reload keeps the old rows on
				// screen.
				mList.clear();
				for (int i = 0; i < jar.length(); i++) {
					mList.add(ImageWalterObj.from(jar.getJSONObject(i)));
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute(getListUrl());
	}
}
