/*
 * Turns a list of ImageWalterObj items into rows inflated from shaiwu_item, with each row's child
 * views kept in an ItemViewCache stored as the row's tag. getView reuses or inflates a row, then
 * fills the text and counts, then the images and click listeners, then the buy bar, in that order.
 * Like clicks start a ChooseLoveThread whose results come back to a per-row Handler that updates
 * the item's like count. Delete requests run on a plain thread and report through the adapter's
 * shared handler, which reloads a MyShaiwuListActivity host on success. The "more" dialog saves
 * the picture to external storage, opens the source link in an article screen or a web view, or
 * deletes the item.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WebviewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ImageWalterObj;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.tool.ImageTool;
import com.welnetro.androidbaike.waterfall.ChooseLoveThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * List adapter for shared-item rows. Each row shows the poster's avatar, the item picture,
 * description, like and share counts, an optional buy bar, and buttons for like, share and a
 * "more" menu.
 */
public class WaterFallListAdapter extends BaseAdapter {
	/**
	 * The list given to the constructor is held as is, so getCount and getItem read the caller's
	 * own list.
	 */
	private List<ImageWalterObj> walterlist;
	/**
	 * An Activity is kept rather than a Context because the share flow calls finish() on it, and
	 * every new screen is started from it.
	 */
	private Activity context;
	@SuppressWarnings("unused")
	String app_baike_id = null;

	/**
	 * The handler is built with the no-argument constructor, so it runs on the thread that created
	 * the adapter. Only message 1, the delete result, is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				// The delete thread adds error_info only when deletion failed, so a missing or
				// empty bundle is the success signal.
				if (null == bundle || bundle.isEmpty()) {
					CommonTool.showToastTip(context,"删除分享成功");
					// Only a MyShaiwuListActivity host reloads its list; other hosts just show the
					// toast.
					if (context instanceof MyShaiwuListActivity) {
						((MyShaiwuListActivity) context).reloadUI();
					}
				}else{
					String info = bundle.getString("error_info");
					if (!TextUtils.isEmpty(info)) {
						CommonTool.showToastTip(context, info);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public WaterFallListAdapter(Activity context, List<ImageWalterObj> walterlist) {
		this.context = context;
		this.walterlist = walterlist;
	}

	@Override
	public int getCount() {
		return walterlist.size();
	}

	@Override
	public ImageWalterObj getItem(int position) {
		return walterlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row holder, so a recycled row skips the findViewById lookups. isPicOK records whether the
	 * item picture was loaded, and the share click reads it.
	 */
	private static class ItemViewCache {
		private ImageView mIVUserImage;
		private ImageButton mIBFav;
		private ImageButton mIBShare;
		private ImageButton mIBMore;
		private ImageView mIVShaiwuShow;
		private TextView mTVShaiwuDesc;
		private TextView mTVShaiwuStat;

		private TextView mShaiwuPriceTip;
		private Button mShaiwuGoShop;
		private LinearLayout mShaiwuPrice;

		private Boolean isPicOK;
	}

	/**
	 * The viewGroup and position arguments are not used. The layout is inflated without a parent,
	 * and the holder is attached as the view's tag.
	 */
	public View newView(ViewGroup viewGroup, int position) {
		View view = View.inflate(context, R.layout.shaiwu_item, null);
		ItemViewCache ivc = new ItemViewCache();
		ivc.mIVUserImage = (ImageView) view.findViewById(R.id.imgbtnUserImage);

		ivc.mIBFav = (ImageButton) view.findViewById(R.id.imgbtnFav);

		ivc.mIBShare = (ImageButton) view.findViewById(R.id.imgbtnShare);

		ivc.mIBMore = (ImageButton) view.findViewById(R.id.imgbtnMore);

		ivc.mIVShaiwuShow = (ImageView) view.findViewById(R.id.imageShaiwuShow);

		ivc.mTVShaiwuDesc = (TextView) view.findViewById(R.id.txtShaiwuDesc);

		ivc.mTVShaiwuStat = (TextView) view.findViewById(R.id.txtShaiwuStat);

		ivc.mShaiwuPriceTip = (TextView) view.findViewById(R.id.shaiwu_price_tip);
		ivc.mShaiwuGoShop = (Button) view.findViewById(R.id.shaiwu_goshop_imbtn);
		ivc.mShaiwuPrice = (LinearLayout) view.findViewById(R.id.shaiwu_price_linearlayout);

		view.setTag(ivc);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageWalterObj io = getItem(position);

		View rowView;

		// A recycled convertView is expected to come from newView, because all three fill methods
		// cast its tag to ItemViewCache.
		if (convertView != null) {
			rowView = convertView;
		} else {
			rowView = newView(parent, position);
		}
		// Order matters: dealListItemView tags the stat text with the current item before
		// dealListItemViewImage creates the like handler that compares against that tag.
		dealListItemView(rowView, io);
		dealListItemViewImage(rowView, io);
		dealListItemPrice(rowView, io);
		return rowView;
	}

	private void dealListItemPrice(View convertView, final ImageWalterObj io) {
		if (null != io && null != convertView) {
			final ItemViewCache cache = (ItemViewCache) convertView.getTag();

			// The buy bar appears only when both price and URL are non-empty. Otherwise it is
			// hidden, so a recycled row does not keep another item's bar.
			if (null != cache && !TextUtils.isEmpty(io.taobao_price)
					&& !TextUtils.isEmpty(io.taobao_url)) {
				cache.mShaiwuPrice.setVisibility(View.VISIBLE);
				// For example, a price of "59" is shown as "￥59元".
				cache.mShaiwuPriceTip.setText("￥" + io.taobao_price + "元");
				cache.mShaiwuGoShop.setText("点击购买");
				// The listener is replaced on every bind, so a click always opens the URL of the
				// item the row shows now.
				cache.mShaiwuGoShop
						.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent goshop = new Intent();
								goshop.setClass(context,
										GoShoppingActivity.class);
								goshop.putExtra("url", io.taobao_url);
								context.startActivity(goshop);
							}
						});
			} else {
				cache.mShaiwuPrice.setVisibility(View.GONE);
			}
		}
	}

	private void dealListItemView(View convertView, ImageWalterObj io) {
		if (null != io&&null!=convertView) {
			final ItemViewCache cache = (ItemViewCache) convertView.getTag();
			if (null != cache) {
				cache.mTVShaiwuDesc.setText(io.description);
				cache.mTVShaiwuStat.setText("喜欢 " + io.fav_conut + " 分享 "
						+ io.share_count);
				// The tag marks which item this row currently shows. handlerLove checks it before
				// writing new counts.
				cache.mTVShaiwuStat.setTag(io);
			}
		}
	}

	private void dealListItemViewImage(View convertView, final ImageWalterObj io) {
		if (null != io&&null!=convertView) {

			final ItemViewCache cache = (ItemViewCache) convertView.getTag();
			// A new loader is made on each bind. The share listener later reads its isLoadSuccess
			// to upgrade isPicOK.
			final ImageLoader imageLoader_pic = new ImageLoader();

			// 声明HandlerLove对象，用来接收从异步线程中返回来的数据
			final Handler handlerLove = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Codes 0 and 1 show fixed error toasts, code 2 shows the text in msg.obj, and
					// code 3 applies a like-count change and also shows msg.obj.
					switch (msg.what) {
					case 0:
						CommonTool.showToastTip(context, "联网失败!");
						break;
					case 1:
						CommonTool.showToastTip(context, "数据解析失败!");
						break;
					case 2:
						CommonTool.showToastTip(context,
								(String) msg.obj);
						break;
					case 3:
						// The change in arg1 goes onto the item object even if the row now shows
						// another item, so the count is right when the item is drawn again. For
						// example, fav_conut 10 with arg1 1 gives 11.
						io.fav_conut += msg.arg1;
						// A row recycled for another item meanwhile keeps that item's counts.
						if (cache.mTVShaiwuStat.getTag() == io) {
							cache.mTVShaiwuStat.setText("喜欢 " + io.fav_conut + " 分享 "
									+ io.share_count);
						}
						CommonTool.showToastTip(
								context,
								(String) msg.obj);
						break;
					default:
						break;
					}
				}
			};
			String userImgUrl = io.user_pic;
			// 加载图片部分
			String shaiwuImgUrl = io.pic_url;

			// With no avatar URL the default avatar is shown. Otherwise a rounded default avatar
			// stands in while the loader fetches the real one.
			if (TextUtils.isEmpty(userImgUrl)) {
				cache.mIVUserImage.setImageResource(R.drawable.default_avatar);
			} else {
				Drawable d = context.getResources().getDrawable(
						R.drawable.default_avatar);
				Bitmap b = ImageTool.getRoundedCornerBitmap(
						((BitmapDrawable) d).getBitmap(), 5);
				cache.mIVUserImage.setImageBitmap(b);

				ImageLoader imageLoader = new ImageLoader();
				imageLoader.type = "touxiang";
				// If loadImg returns a bitmap it gets the same 5-pixel rounding as the
				// placeholder. On null the placeholder stays.
				Bitmap bitmap = imageLoader
						.loadImg(userImgUrl, cache.mIVUserImage);
				if (null != bitmap) {
					bitmap =  ImageTool.getRoundedCornerBitmap(bitmap, 5);
					cache.mIVUserImage.setImageBitmap(bitmap);
				}
			}

			cache.mIBFav.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing user id becomes "0", and Long.parseLong throws on a stored id that
					// is not numeric. On both paths a ChooseLoveThread is started with the item's
					// msgid, the user id and handlerLove.
					String userLoginId = CommonTool.getGlobal("User",
							"userId", context);
					if (TextUtils.isEmpty(userLoginId)) {
						userLoginId = "0";
					}
					long userLoginIdLong = Long.parseLong(userLoginId);
					if (userLoginIdLong == 0) {
						new ChooseLoveThread(v.getContext(), String
								.valueOf(io.msgid), String
								.valueOf(userLoginIdLong), handlerLove)
								.start();
					} else {
						new ChooseLoveThread(v.getContext(), String
								.valueOf(io.msgid), String
								.valueOf(userLoginIdLong), handlerLove)
								.start();
					}
				}
			});

			cache.mIBShare.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {

					String userLoginId = CommonTool.getGlobal("User",
							"userId", context);
					if (TextUtils.isEmpty(userLoginId)) {
						userLoginId = "0";
					}
					long userLoginIdLong = Long.parseLong(userLoginId);
					// 此处判断是否已经登录
					if (userLoginIdLong == 0) {
						// Without a login the current screen is finished and the login screen is
						// started in its place.
						CommonTool.showToastTip(context, "登录后才能进行分享操作，请先登录");
						context.finish();
						Intent intent = new Intent();
						intent.setClass(context, LoginWithThirdParty.class);
						context.startActivity(intent);
					} else 
					{
						// isPicOK is only ever raised to true here, once the picture loader made
						// at bind time reports success. It is never set back to false in this
						// listener.
						if(!cache.isPicOK)
						{
							if(null!=imageLoader_pic&&imageLoader_pic.isLoadSuccess)
							{
								cache.isPicOK=true;
							}

						}

						Intent intent_share = new Intent(context,
								SiteArticleShareActivity.class);
						// The share screen receives the description, the picture URL, the load
						// flag and the msgid as a string.
						Bundle bundle_share = new Bundle();
						bundle_share.putInt("type", 1);
						bundle_share.putString("content", io.description);
						bundle_share.putString("imgurl", io.pic_url);
						bundle_share.putBoolean("picok", cache.isPicOK);
						bundle_share.putString("msgid", String.valueOf(io.msgid));
						intent_share.putExtras(bundle_share);
						context.startActivity(intent_share);
					}
				}
			});

			cache.mIBMore.setOnClickListener(new ImageButton.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The layout is set on the dialog's window after show(), and the option views
					// are looked up only after that.
					final AlertDialog popupWindow = new AlertDialog.Builder(
							context).create();

					popupWindow.show();
					popupWindow.getWindow().setContentView(
							R.layout.popup_shaiwu_more_window);

					TextView tvOptionSave = ((TextView) popupWindow
							.findViewById(R.id.txtOptionSave));
					TextView tvOptionOpenLink = ((TextView) popupWindow
							.findViewById(R.id.txtOptionOpenLink));
					TextView tvOptionCancel = ((TextView) popupWindow
							.findViewById(R.id.txtOptionCancel));

					tvOptionSave.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// 保存图片
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// The bitmap is fetched through FileTool's cache. A null result
								// skips the write and falls through to the error toast.
								Bitmap b = (Bitmap) FileTool
										.getUpdatedFileCache(io.pic_url,
												30, 1, context, 1,1);
								// The file name is the MD5 of the picture URL plus its extension,
								// inside appSDPicSaveDir + package name + "/img/" under the
								// storage root. Saving the same URL again therefore overwrites the
								// same file.
								StringBuffer sbFilePath = new StringBuffer("");
								sbFilePath.append(context
										.getString(R.string.appSDPicSaveDir));
								sbFilePath.append(context.getPackageName());
								sbFilePath.append("/img/");

								File dirImg = new File(Environment
										.getExternalStorageDirectory()
										+ sbFilePath.toString());
								if (null != dirImg && !dirImg.exists()) {
									dirImg.mkdirs();
								}

								sbFilePath.append(CommonTool
										.getMD5Str(io.pic_url));
								// The extension is taken from after the last dot. "jpg" applies
								// when the URL ends with a dot or its last dot is not in the name.
								String extName = io.pic_url
										.substring(io.pic_url.lastIndexOf(".") + 1);
								if (TextUtils.isEmpty(extName) || extName.contains("/")) {
									extName = "jpg";
								}
								sbFilePath.append(".");
								sbFilePath.append(extName);

								File f = new File(Environment
										.getExternalStorageDirectory(),
										sbFilePath.toString());
								if (null != b && null != f) {
									try {
										String filePath = f
												.getAbsolutePath()
												.toLowerCase();
										FileOutputStream out = new FileOutputStream(f);
										// The lowercased path is checked for ending in "png", so
										// ".PNG" also counts. Those files are written as PNG and
										// all others as JPEG, both at quality 100.
										if (filePath.lastIndexOf("png") == filePath
												.length() - 3) {
											b.compress(
													Bitmap.CompressFormat.PNG,
													100,
													out);
										} else {
											b.compress(
													Bitmap.CompressFormat.JPEG,
													100,
													out);
										}
										out.close();

										CommonTool.showToastTip(
												context,
												"图片成功保存到: "
														+ f
																.getAbsolutePath());
										// Returning skips the error toast below. That toast covers
										// a missing bitmap and a failure to write the file.
										return;
									} catch (IOException e) {
										// The error is logged and control falls through to the
										// error toast.
										Log.e(CommonTool.class
												.getName(), e
												.getMessage(), e);
									}
								}
								CommonTool.showToastTip(context,
										"保存图片出错:(");
							} else {
								CommonTool.showToastTip(context,
										"图片保存失败,SD卡没有装载:(");
							}

						}
					});

					tvOptionOpenLink.setOnClickListener(new TextView.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							if (!TextUtils.isEmpty(io.source_url)
									&& io.source_url
											.startsWith("http://")) {
								if (io.source_url
										.matches(".+article-\\d.*")) {
									Intent intent = new Intent();
									intent.setClass(
											context,
											SiteArticleViewActivity.class);
									Bundle bundle = new Bundle();

									int idx = io.source_url
											.indexOf("article-");
									if (idx > 0) {
										// For example, ".../article-123.html?from=app" gives
										// "123", the digits before any other character.
										String artId = io.source_url
												.substring(idx)
												.replace(
														"article-",
														"")
												.replace(
														".html",
														"");
										Article art = new Article();
										// The parsed id goes into an Article, which is wrapped in
										// an AppParcelable and passed under ART_PARCELABLE.
										art.art_id = Integer
												.parseInt(artId.replaceAll("\\D.*", ""));
										AppParcelable parcelable = new AppParcelable(
												art);
										bundle.putParcelable(
												"ART_PARCELABLE",
												parcelable);
										intent.putExtras(bundle);
										context.startActivity(intent);
									}
								} else {
									// Any other http link opens in WebviewActivity, with the link
									// passed as "url".
									Intent i = new Intent();
									i.putExtra("url", io.source_url);
									i.setClass(context,
											WebviewActivity.class);
									context.startActivity(i);
								}
							} else {
								CommonTool.showToastTip(context, "源地址为空");
							}

						}
					});

					// Tapping the dialog's background layout closes the dialog.
					popupWindow.findViewById(R.id.layoutWindowBack)
							.setOnClickListener(new LinearLayout.OnClickListener() {
								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});


					TextView tvOptionDel = ((TextView) popupWindow
							.findViewById(R.id.txtOptionDel));
					
					//是否登录
					String userLoginId = CommonTool.getGlobal("User",
							"userId", context);
					// The delete option is hidden when no user id is stored, so only signed-in
					// users see it.
					if (TextUtils.isEmpty(userLoginId)) {
						tvOptionDel.setVisibility(View.GONE);
					}
					tvOptionDel.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// 删除分享，结果交给 handler
							new Thread() {
								@Override
								public void run() {
									// info starts as the network-failure text and stays that way
									// if no result comes back. A status of 1 clears it (success),
									// any other status takes the server's msg, and unparsable JSON
									// gives the parse-failure text.
									Message msg = handler.obtainMessage(1);
									String result = CommonTool.getDataFromUrl(
											"http://www1.baike.com/api.php?m=shaiwu&a=delete&msgid="
													+ io.msgid + "&uid=" + userLoginId, context);
									String info = "联网失败!";
									if (result != null) {
										try {
											JSONObject json = new JSONObject(result);
											info = json.getInt("status") == 1 ? null : json.getString("msg");
										} catch (JSONException e) {
											info = "数据解析失败!";
										}
									}
									if (info != null) {
										msg.getData().putString("error_info", info);
									}
									// Sent to the shared handler, so the toast and any reload run
									// on the adapter's thread and not on this worker.
									handler.sendMessage(msg);
								}
							}.start();
						}
					});
					
					tvOptionCancel.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The isShowing check keeps a repeated tap from dismissing an already
							// closed dialog.
							if (null != popupWindow && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					});

				}
			});

			cache.mIVShaiwuShow
					.setImageResource(R.drawable.shaiwu_list_nopic);
			// With no picture URL the no-picture image fills the view and isPicOK stays false, so
			// sharing reports the picture as missing.
			if (TextUtils.isEmpty(shaiwuImgUrl)) {
				cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.FIT_XY);
				cache.mIVShaiwuShow
						.setImageResource(R.drawable.no_pic_show);
				cache.isPicOK = false;
			} else {
				cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.FIT_XY);
				cache.mIVShaiwuShow
						.setImageResource(R.drawable.pic_loading);

				imageLoader_pic.from = "list";
				Bitmap bitmap = imageLoader_pic.loadImg(io.pic_url,
						cache.mIVShaiwuShow);
				if (null != bitmap) {
					// A bitmap at least 300 pixels on both sides is stretched to fill the view. A
					// smaller one, for example 200x400, is centered without scaling.
					if(bitmap.getWidth()>=300&&bitmap.getHeight()>=300){
						cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.FIT_XY);
					}else{
						cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.CENTER);
					}
					cache.mIVShaiwuShow.setImageBitmap(bitmap);
					cache.isPicOK = true;
				} else {
					cache.isPicOK = false;
				}
			}

		}
	}

}
