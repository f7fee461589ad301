/*
 * Runnable that rewrites the activity title with the fax number and, unless quotaPercent is -1,
 * the quota used.
 */
package com.obmemex.bizproductivitytool.efax;

import com.obmemex.bizproductivitytool.R;

class TitleUpdater implements Runnable {
	final EFaxMainActivity activity;

	TitleUpdater(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.quotaPercent != -1) {
			// Values of 95 or more are shown as 100, so 94 shows 94% and 95 shows 100%.
			int quota = (activity.quotaPercent < 95 ? activity.quotaPercent : 100);
			activity.setTitle(activity.getResources().getString(R.string.title_activity_efax) +"(+852-" + activity.faxNumber + ", " + quota + "% " + activity.getResources().getString(R.string.title_activity_efax_quota_used) + ")");
		} else {
			activity.setTitle(activity.getResources().getString(R.string.title_activity_efax) +"(+852-" + activity.faxNumber + ")");
		}
	}
}
