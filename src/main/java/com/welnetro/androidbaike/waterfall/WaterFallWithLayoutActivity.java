/*
 * Reuses MyShaiwuListActivity's loading and only swaps the list for a two-column GridView, which
 * the same adapter fills.
 */
package com.welnetro.androidbaike.waterfall;

import android.widget.AbsListView;
import android.widget.GridView;

import com.welnetro.androidbaike.activity.MyShaiwuListActivity;

/**
 * 我的晒物, in a grid.
 */
public class WaterFallWithLayoutActivity extends MyShaiwuListActivity {
	@Override
	protected AbsListView createListView() {
		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		return grid;
	}
}
