package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welnetro.androidbaike.view.SlidingView;

/**
 * Gives its subclasses a SlidingView and the menu view that lies under their main view.
 */
public class BaseActivity extends Activity {
	protected SlidingView slidingView;
	protected View menuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both exist once super.onCreate returns in a subclass, so its onCreate can hand them to
		// SlidingView.initScreenSize.
		slidingView = new SlidingView(this);
		menuView = new LinearLayout(this);
	}
}
