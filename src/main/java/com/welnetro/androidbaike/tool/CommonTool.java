package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.view.CameraDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;

/**
 * 公用工具。
 */
public class CommonTool {
	/**
	 * Addresses that start with this are pointed at the "api_host" setting when it is set.
	 */
	private static final String SITE = "http://www1.baike.com";

	/** 1 for screens up to 320 pixels wide, 2 up to 480, else 3. */
	public static int getDeviceType(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Uses the shorter side, so portrait and landscape give the same type. Example: 480×800
		// gives 480, so 2.
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		return width <= 320 ? 1 : width <= 480 ? 2 : 3;
	}

	public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null and counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * With no network, offers the network settings (started for requestCode) and returns false.
	 */
	public static boolean checkNetWorkStatus(final Activity activity, final int requestCode) {
		if (checkNetWorkStatusWithoutNetSetting(activity)) {
			return true;
		}
		// The dialog does not block, so false comes back before the user chooses.
		new AlertDialog.Builder(activity).setMessage("网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS), requestCode);
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	public static void setGlobal(String file, String key, String value, Context context) {
		// commit writes before it returns, so the next getGlobal, even in another screen, sees the
		// value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** The stored value, or "" when there is none. */
	public static String getGlobal(String file, String key, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/** A tip when the data of a request is missing, that is when the request failed; else null. */
	public static String dealNetworkError(String data) {
		return TextUtils.isEmpty(data) ? "网络连接失败" : null;
	}

	public static void showToastTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/** GET: the body, or null on failure. */
	public static String getDataFromUrl(String url, Context context) {
		return requestUrl(url, null, context);
	}

	/**
	 * GET, or POST of body when it is not null: the answer's body, or null on failure. The
	 * setting "api_host" takes the place of the site's address.
	 */
	public static String requestUrl(String url, byte[] body, Context context) {
		String host = getGlobal("setting", "api_host", context);
		// Only addresses starting with SITE are rewritten. Example: host H turns SITE +
		// "/api.php?m=x" into H + "/api.php?m=x".
		if (!TextUtils.isEmpty(host) && url.startsWith(SITE)) {
			url = host + url.substring(SITE.length());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 seconds each for connecting and reading. A timeout is an IOException and so gives
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				// Turning on output makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status but 200 counts as failure and gives null, like an IO error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// copy closes in itself.
			FileTool.copy(in, data);
			// The answer is always decoded as UTF-8.
			return data.toString("UTF-8");
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), url, e);
			return null;
		}
	}

	public static String getMD5Str(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			// Lower-case hex, two digits for each of the 16 bytes, so the result is always 32
			// characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Both MD5 and UTF-8 are present on every Java platform, so this is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	/** How long ago the date was: "刚刚", then minutes, hours, days. */
	public static String getTimePassed(Date date) {
		// Counts whole minutes, rounded down, and a date in the future counts as "刚刚". Example: 90
		// minutes gives "1小时前", and 1500 minutes gives "1天前".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/**
	 * Uploads the picture of an OK answer to a CameraDialog request, as the stored user's new
	 * item; leaves any other result alone.
	 */
	public static void cameraActivityResult(int requestCode, int resultCode, Intent data,
			Activity activity) {
		// Results for other request codes belong to their activity and are left alone.
		if (resultCode != Activity.RESULT_OK || data == null
				|| (requestCode != CameraDialog.REQUEST_CAMERA && requestCode != CameraDialog.REQUEST_PICK)) {
			return;
		}
		Bitmap bitmap;
		if (requestCode == CameraDialog.REQUEST_CAMERA) {
			// ACTION_IMAGE_CAPTURE without an output file returns only a small thumbnail under
			// "data".
			bitmap = (Bitmap) data.getParcelableExtra("data");
		} else {
			try {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				bitmap = null;
			}
		}
		if (bitmap == null) {
			showToastTip(activity, "读取图片失败");
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG at quality 90.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ApiTask task = new ApiTask(activity) {
			@Override
			protected void onValue(Activity target, Object value, String msg) {
				showToastTip(target, "上传成功");
			}
		};
		// body is set before execute, so the upload is a POST.
		task.body = jpeg.toByteArray();
		task.execute(SITE + "/api.php?m=shaiwu&a=upload&uid="
				+ getGlobal("User", "userId", activity) + "&baike_id="
				+ activity.getString(R.string.app_baike_id));
	}
}
