/*
 * A two-button dialog. The positive button starts the camera with REQUEST_CAMERA, and any other
 * button starts the gallery picker with REQUEST_PICK, each through startActivityForResult on the
 * given activity.
 */
package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Offers taking a photo or picking one; the answer comes to the activity's onActivityResult.
 */
public class CameraDialog extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * CommonTool.cameraActivityResult checks these codes, so they must stay distinct from any
	 * other request code the activity uses.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_PICK = 2;
	private final Activity activity;

	public CameraDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setTitle("上传晒物");
		setButton(BUTTON_POSITIVE, "拍照", this);
		setButton(BUTTON_NEGATIVE, "相册", this);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
		}
	}
}
