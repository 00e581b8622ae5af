package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the content and the picture's address of an item to Android's share chooser.
 */
public class SiteArticleShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Content and picture address go as one line of text, separated by a space.
		send.putExtra(Intent.EXTRA_TEXT, bundle.getString("content") + " " + bundle.getString("imgurl"));
		startActivity(Intent.createChooser(send, "分享到"));
		// This screen has no view of its own and closes as soon as the chooser is started.
		finish();
	}
}
