/*
 * Shows a pull-to-refresh list of image items that are fetched page by page from a remote JSON
 * endpoint and sorted by a selectable type. The radio buttons either change the sort type and
 * reload, or switch to the grid activity. reloadUI resets to page 1 and calls onPageChanging,
 * which starts a LoadDataAsyncTask. A pull from the bottom requests the next page with the current
 * page counter. The task stores the raw response in jsonShaiwuListData and advances current_page
 * in the background. onPostExecute then reads mIsRefresh to decide whether to replace the list or
 * append to it.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.adapter.WaterFallListAdapter;
import com.welnetro.androidbaike.model.ImageWalterObj;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新大图瀑布流列表。
 *
 */
public class WaterFallNomalActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private WaterFallListAdapter mAdapter;
	private String mCookieHDUserValue;
	private boolean mIsRefresh;
	/**
	 * Passed to the network check; when a result with this code comes back as RESULT_OK,
	 * onActivityResult reloads the list.
	 */
	final int mRequestCode = 100011;
	/**
	 * Raw text of the latest response, written in doInBackground and read in onPostExecute to
	 * detect network errors.
	 */
	private String jsonShaiwuListData;
	/**
	 * The same list instance is given to the adapter, so the code changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<ImageWalterObj> mWaterFallList;
	/**
	 * Next page to request; reloadUI sets it to 1 and the background task increments it after a
	 * non-empty page.
	 */
	private int current_page;
	private RadioButton nomal_rb_listnomal_title;
	private RadioButton nomal_rb_listscal_title;
	private RadioButton nomal_rb_mosthotreply;
	private RadioButton nomal_rb_mostforward;
	private RadioButton nomal_rb_mostfav;
	private ImageButton nomal_camera_imgbtn;
	private ImageButton nomal_hot_imgbtn;
	private ImageButton nomal_new_imgbtn;
	/**
	 * Sent as the type parameter; the radio buttons set it to "new", "mostforward" or "hotvote",
	 * and the background task reads it.
	 */
	private String type = "new";
	/**
	 * Latest loader; reloadUI cancels it if unfinished before starting another, and onDestroy
	 * cancels it.
	 */
	LoadDataAsyncTask mTask = null;
	/**
	 * Sent as the count parameter; nothing in this class changes it from 1.
	 */
	private int page_count = 1;
	/**
	 * This default is replaced in onCreate by CommonTool.getDeviceType and then sent as
	 * resolutiontype.
	 */
	private int resolutiontype = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View mainView = LayoutInflater.from(this).inflate(
				R.layout.waterfall_largemode, null);
		slidingView.initScreenSize(mainView, menuView, null);
		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);

		// Must run before the next line, because that line uses the radio button looked up here.
		initViews();
		// 获取设备分辨率类型
		resolutiontype = CommonTool.getDeviceType(this);
		// If the button was not already checked, this fires onCheckedChanged, which sets type to
		// "new" and reloads; reloadUI below then cancels that task if it is still running.
		nomal_rb_mosthotreply.setChecked(true);
		reloadUI();
	}

	private void initViews() {
		nomal_rb_listnomal_title = (RadioButton) findViewById(R.id.waterfall_nomal_rb_listnomal_title);
		// No listener is attached to this button, so checking it here triggers nothing.
		nomal_rb_listnomal_title.setChecked(true);
		nomal_rb_listscal_title = (RadioButton) findViewById(R.id.waterfall_nomal_rb_listscal_title);
		nomal_rb_listscal_title.setOnCheckedChangeListener(this);
		nomal_rb_mosthotreply = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mosthotreply);
		nomal_rb_mosthotreply.setOnCheckedChangeListener(this);
		nomal_rb_mostforward = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mostforward);
		nomal_rb_mostforward.setOnCheckedChangeListener(this);
		nomal_rb_mostfav = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mostfav);
		nomal_rb_mostfav.setOnCheckedChangeListener(this);

		nomal_camera_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_camera_imgbtn);
		nomal_camera_imgbtn.setOnClickListener(this);
		nomal_hot_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_hot_imgbtn);
		nomal_hot_imgbtn.setOnClickListener(this);
		nomal_new_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_new_imgbtn);
		nomal_new_imgbtn.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.waterfall_nomal_listview);

		final ListView mListView = mPullRefreshListView.getRefreshableView();
		mWaterFallList = new ArrayList<ImageWalterObj>();
		mAdapter = new WaterFallListAdapter(this, mWaterFallList);
		mListView.setAdapter(mAdapter);

		// A pull from the top reloads from page 1; a pull from the bottom keeps current_page so
		// the next page is appended.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				if (mPullRefreshListView.hasPullFromTop()) {
					reloadUI();
				} else {
					// Tells onPostExecute to append the results instead of clearing the list
					// first.
					mIsRefresh = false;
					onPageChanging();
				}
			}
		});
	}

	protected void reloadUI() {
		// Without a network the refresh indicator is ended right away so it does not stay
		// spinning.
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// An unfinished earlier task is cancelled before the new one starts; a finished task
			// needs nothing.
			if (mTask != null) {
				if (mTask.getStatus() == AsyncTask.Status.FINISHED) {

				} else {
					mTask.cancel(true);
				}
			}
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			current_page = 1;
			onPageChanging();
		}
	}

	public void onPageChanging() {
		// If the check fails, no task starts; a later OK result for mRequestCode reloads through
		// onActivityResult.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mTask = new LoadDataAsyncTask(this);
			// These arrive in doInBackground as pageindex and pagecount, in this order.
			mTask.execute(current_page, page_count);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecked buttons are ignored, so each switch is handled once, by the button that became
		// checked.
		if (!isChecked)
			return;
		switch (buttonView.getId()) {
		case R.id.waterfall_nomal_rb_listscal_title:
			// Stores "1" as the saved mode; onClick reads it later to open
			// WaterFallWithLayoutActivity instead of MyShaiwuListActivity.
			CommonTool.setGlobal("model", "modeltype", "1", this);
			// 栅格模式
			Intent intent = new Intent(this, WaterFallActivity.class);
			intent.putExtra("type", type);
			this.startActivity(intent);
			// Finishing replaces this screen with the grid one rather than stacking them.
			this.finish();
			break;
		case R.id.waterfall_nomal_rb_mosthotreply:// 最新晒物
			MobclickAgent.onEvent(buttonView.getContext(),
					" btn_shaiwu_new_list_bigmode_click");
			type = "new";
			ReloadListView();
			break;
		case R.id.waterfall_nomal_rb_mostforward:// 最热分享
			MobclickAgent.onEvent(buttonView.getContext(),
					" btn_shaiwu_mostforward_list_bigmode_click");
			type = "mostforward";
			ReloadListView();
			break;
		case R.id.waterfall_nomal_rb_mostfav:
			// 最热喜欢
			MobclickAgent.onEvent(buttonView.getContext(),
					" btn_shaiwu_mostfav_list_bigmode_click");
			type = "hotvote";
			ReloadListView();
			break;

		}

	}

	private void ReloadListView() {
		// reloadUI sets current_page to 1 before any request, so the first request still asks for
		// page 1.
		current_page = 0;
		if (mWaterFallList != null && mWaterFallList.size() > 0) {
			// The old type's items are cleared right away, so they vanish before the new load
			// finishes.
			mWaterFallList.clear();
			mAdapter.notifyDataSetChanged();
		}
		if (mWaterFallList == null || mWaterFallList.size() < 0) {
			mWaterFallList = new ArrayList<ImageWalterObj>();
		}
		reloadUI();
	}

	/**
	 * Loads one page off the UI thread; being a static nested class, it holds no implicit
	 * reference to the activity.
	 */
	private static class LoadDataAsyncTask
			extends
			WeakAsyncTask<Integer, String, ArrayList<ImageWalterObj>, WaterFallNomalActivity> {
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		protected int pagecount;
		protected int pageindex;

		public LoadDataAsyncTask(WaterFallNomalActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(WaterFallNomalActivity target,
				ArrayList<ImageWalterObj> result) {

			// Hides the tip layout whenever a load completes.
			target.findViewById(R.id.waterfall_nomal_tip_LL).setVisibility(
					View.GONE);
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target
							.findViewById(R.id.waterfall_nomal_listview));
			if (mPullToRefreshListView == null) {
				return;
			}
			final PullToRefreshListView ptrlv = mPullToRefreshListView.get();
			if (ptrlv == null) {
				return;
			}

			// The refresh indicator is ended before any early return below.
			ptrlv.onRefreshComplete();
			// 处理网络错误
			String info_tip = CommonTool
					.dealNetworkError(target.jsonShaiwuListData);
			// A non-null tip means the request failed; the toast names pull-up or pull-down by
			// mIsRefresh, and the list is left unchanged.
			if (info_tip != null) {
				if (!target.mIsRefresh) {
					CommonTool.showToastTip(target, info_tip + "，请稍后重试上拉加载更多");
				} else {
					CommonTool.showToastTip(target, info_tip + "，请稍后重试下拉刷新");
				}
				return;
			}
			// On refresh the list is cleared and then filled with this page; otherwise the page is
			// appended.
			if (result != null && !result.isEmpty()) {
				if (target.mIsRefresh) {
					if (target != null && target.mWaterFallList != null) {
						target.mWaterFallList.clear();
					}
				}
				target.mWaterFallList.addAll(result);

				target.mAdapter.notifyDataSetChanged();
				// Page 1 is a fresh load, so the list scrolls back to its first row.
				if (pageindex == 1) {
					// 滚动到顶部
					ptrlv.getRefreshableView().setSelection(0);
				}

			} else if (result != null && result.isEmpty()) {
				// An empty page on refresh empties the list; the toast then depends on whether any
				// items remain.
				if (target.mIsRefresh) {
					if (target != null && target.mWaterFallList != null) {
						target.mWaterFallList.clear();
						target.mAdapter.notifyDataSetChanged();
					}
				}
				if (target.mWaterFallList != null
						&& target.mWaterFallList.isEmpty()) {
					CommonTool.showToastTip(target, "没有找到热门列表!");
				} else if (target.mWaterFallList != null
						&& !target.mWaterFallList.isEmpty()) {
					CommonTool.showToastTip(target, "没有更多热门列表!");
				}
			} else {
				// A null result comes from a null response, a status other than 1, or a parse
				// failure before the list was created.
				if (target.mIsRefresh) {
					if (target != null && target.mWaterFallList != null) {
						target.mWaterFallList.clear();
						target.mAdapter.notifyDataSetChanged();
					}
				}
				if (target.mWaterFallList != null
						&& !target.mWaterFallList.isEmpty()) {
					CommonTool.showToastTip(target, "获取更多热门列表出错，请重试上拉更多");
				} else {
					CommonTool.showToastTip(target, "获取热门列表出错，请重试下拉刷新");
				}
			}
		}

		@Override
		protected ArrayList<ImageWalterObj> doInBackground(
				WaterFallNomalActivity target, Integer... params) {
			// Order matches execute(current_page, page_count).
			pageindex = params[0];
			pagecount = params[1];
			ArrayList<ImageWalterObj> imageObjectList = null;
			// A task cancelled before it starts makes no request and returns null.
			if (isCancelled()) {
				publishProgress();
			} else {
				String baikeId = target.getString(R.string.app_baike_id);
				String countParam = "&count=" + pagecount;
				String pageParam = "&page=" + pageindex;
				String typeParam = "&type=" + target.type;
				String resolutionParam = "&resolutiontype="
						+ target.resolutiontype;

				// The response is kept on the activity as well, for the error check in
				// onPostExecute.
				String result = target.jsonShaiwuListData = CommonTool
						.getDataFromUrl(
								"http://www1.baike.com/api.php?m=shaiwu&a=hotlist_details&baike_id="
										+ baikeId + countParam + pageParam
										+ typeParam + resolutionParam, target);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// Status 1 marks success; each element of value.result becomes one item
						// through ImageWalterObj.from.
						if (json.getInt("status") == 1) {
							imageObjectList = new ArrayList<ImageWalterObj>();
							JSONObject obj_return = json.getJSONObject("value");
							JSONArray jar = obj_return.getJSONArray("result");
							for (int i = 0; i < jar.length(); i++) {
								imageObjectList.add(ImageWalterObj.from(jar.getJSONObject(i)));
							}

						} else {
							// Any other status logs the server msg, or a fixed text when msg is
							// empty, and publishes it as progress.
							String errorMsg;
							if (TextUtils.isEmpty(json.getString("msg"))) {
								errorMsg = "JSONData Msg is Empty";
							} else {
								errorMsg = json.getString("msg");
							}
							Log.e(WaterFallActivity.class.getName(), errorMsg);
							publishProgress(errorMsg);
						}
					} catch (JSONException e) {
						Log.e(WaterFallActivity.class.getName(),
								e.getMessage(), e);
					}
				}
			}
			if (imageObjectList != null && !isCancelled()) {
				if (imageObjectList.size() > 0) {
					// The page counter moves forward only after a non-empty page of a task that
					// was not cancelled, so the next pull-up asks for the following page. An
					// empty or failed page is requested again.
					target.current_page++;
				}
			}
			return imageObjectList;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The destination depends on the saved mode: "1" opens WaterFallWithLayoutActivity, and
		// anything else opens MyShaiwuListActivity.
		case R.id.waterfall_nomal_new_imgbtn:
			// 我的晒物
			MobclickAgent.onEvent(v.getContext(), "btn_me_hot_list_big_mode");
			Intent intent = new Intent();
			String modeltype = CommonTool.getGlobal("model",
					"modeltype", this);
			if (modeltype != null && modeltype.equals("1")) {
				intent.setClass(getApplicationContext(),
						WaterFallWithLayoutActivity.class);
			} else {
				intent.setClass(getApplicationContext(),
						MyShaiwuListActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.waterfall_nomal_camera_imgbtn:
			// 拍照上传
			MobclickAgent.onEvent(v.getContext(),
					"btn_camera_camera_list_big_mode");
			CameraDialog dialog = new CameraDialog(this);
			dialog.show();
			break;
		// Reloads from page 1, keeping the current type.
		case R.id.waterfall_nomal_hot_imgbtn:// 刷新列表
			MobclickAgent.onEvent(v.getContext(), "btn_hot_hot_list_big_mode");
			ReloadListView();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	@Override
	public void onDestroy() {
		// The running loader is cancelled before the activity is destroyed.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mWaterFallList != null && !mWaterFallList.isEmpty()) {
			mWaterFallList.clear();
			mWaterFallList = null;
		}
		if (mCookieHDUserValue != null) {
			mCookieHDUserValue = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the network prompt with RESULT_OK reloads the list.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
		// Every result, including one handled above, is also passed to
		// CommonTool.cameraActivityResult.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}
}
