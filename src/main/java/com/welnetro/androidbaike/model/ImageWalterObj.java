/*
 * Holds one item of the shaiwu lists as read by from(). It takes every field with the strict
 * getters, so a missing key or a non-number count throws JSONException. Only user_pic may be
 * absent or null, and then it stays null.
 */
package com.welnetro.androidbaike.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条晒物。
 */
public class ImageWalterObj {
	public String msgid;
	public String uid;
	public String time;
	public String pic_url;
	public int fav_conut;
	public int share_count;
	public String taobao_price;
	public String taobao_url;
	public String source_url;
	public String description;
	public String user_pic;

	/** Reads one item of the site's shaiwu lists. */
	public static ImageWalterObj from(JSONObject current) throws JSONException {
		ImageWalterObj obj = new ImageWalterObj();
		obj.msgid = current.getString("msgid");
		obj.uid = current.getString("uid");
		obj.time = current.getString("time");
		obj.pic_url = current.getString("pic_url");
		// The JSON key is fav_count; the field keeps its own spelling.
		obj.fav_conut = current.getInt("fav_count");
		obj.share_count = current.getInt("share_count");
		obj.taobao_price = current
				.getString("taobao_price");
		obj.taobao_url = current.getString("taobao_url");
		obj.source_url = current.getString("source_url");
		obj.description = current
				.getString("description");
		if (!current.isNull("user_pic")) {
			obj.user_pic = current
					.getString("user_pic");
		}
		return obj;
	}
}
