package com.welnetro.androidbaike.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the side menus under the main view, which fills the screen on top.
 */
public class SlidingView extends FrameLayout {
	public SlidingView(Context context) {
		super(context);
	}

	/** Adds the views given, null ones left out, the main one last so that it is on top. */
	public void initScreenSize(View main, View leftMenu, View rightMenu) {
		// FrameLayout draws later children on top, so main goes last and covers the menus.
		for (View v : new View[] { leftMenu, rightMenu, main }) {
			if (v != null) {
				addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}
}
