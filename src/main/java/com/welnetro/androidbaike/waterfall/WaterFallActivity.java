package com.welnetro.androidbaike.waterfall;

import com.baike.zhongguogongfu.R;
import com.welnetro.androidbaike.tool.CommonTool;

/**
 * 栅格模式：the items of the type given as extra "type", in a grid.
 */
public class WaterFallActivity extends WaterFallWithLayoutActivity {
	@Override
	protected String getListUrl() {
		// resolutiontype is 1, 2 or 3 from getDeviceType. Only the first 20 items are asked for.
		return "http://www1.baike.com/api.php?m=shaiwu&a=hotlist_details&baike_id="
				+ getString(R.string.app_baike_id) + "&count=20&page=1&type="
				+ getIntent().getStringExtra("type") + "&resolutiontype="
				+ CommonTool.getDeviceType(this);
	}
}
