/*
 * Reads the article id carried by an AppParcelable extra and asks the site for that article with
 * ApiTask. It puts the title, a blank line and the content into one TextView inside a ScrollView.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.tool.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the title and content of the article in extra "ART_PARCELABLE".
 */
public class SiteArticleViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// final so that the anonymous ApiTask can set the text when the answer arrives.
		final TextView text = new TextView(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
		// Only art_id survives the parcel, so the id is all this screen can use.
		AppParcelable parcelable = getIntent().getParcelableExtra("ART_PARCELABLE");
		new ApiTask(this) {
			@Override
			protected void onValue(Activity target, Object value, String msg) throws JSONException {
				JSONObject art = (JSONObject) value;
				text.setText(art.getString("title") + "\n\n" + art.getString("content"));
			}
		}.execute("http://www1.baike.com/api.php?m=article&a=view&art_id="
				+ parcelable.article.art_id);
	}
}
