/*
 * Builds a name field and a sign-in button in code. A click sends the typed name to the site's
 * login call through ApiTask. On a status-1 answer it keeps the returned uid in the "User"
 * preferences, where other screens read it, and then replaces itself with WaterFallNomalActivity.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetro.androidbaike.tool.ApiTask;
import com.welnetro.androidbaike.tool.CommonTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：signs in by name, stores the user id and opens the large-image list again.
 */
public class LoginWithThirdParty extends Activity implements View.OnClickListener {
	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mName = new EditText(this);
		mName.setHint("用户名");
		layout.addView(mName);
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(this);
		layout.addView(login);
		setContentView(layout);
	}

	/**
	 * The name is URL-encoded so spaces or Chinese characters survive in the query, and an empty
	 * name is still sent. A failure or a non-1 status only toasts inside ApiTask, and the screen
	 * stays.
	 */
	public void onClick(View v) {
		new ApiTask(this) {
			@Override
			protected void onValue(Activity target, Object value, String msg) throws JSONException {
				CommonTool.setGlobal("User", "userId", ((JSONObject) value).getString("uid"), target);
				// finish() after startActivity takes the login screen off the back stack, so Back
				// does not return to it.
				target.startActivity(new Intent(target, WaterFallNomalActivity.class));
				target.finish();
			}
		}.execute("http://www1.baike.com/api.php?m=user&a=login&name="
				+ Uri.encode(mName.getText().toString()));
	}
}
