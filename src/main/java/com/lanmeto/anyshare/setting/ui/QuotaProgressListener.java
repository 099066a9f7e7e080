/*
 * Turns a quota reply into the fragment's "used of total" text and its progress bar value; errors
 * are ignored and leave the last shown values.
 */
package com.lanmeto.anyshare.setting.ui;

import com.example.asacpubliclibrary.bean.QuotaInfo;
import com.example.asacpubliclibrary.client.QuotaClient;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

class QuotaProgressListener implements QuotaClient.QuotaCallback {

	final SettingFragment fragment;

	QuotaProgressListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQuota(QuotaInfo info0) {
		// Float division keeps fractions, e.g. 5 used of 1000 gives 0.5.
		float percent = (float) (info0.used) / info0.quota * 100;

		long usedSize = info0.used;
		String text = String.format(fragment.cacheFormat,
				SdcardFileUtil.formatSize(usedSize),
				SdcardFileUtil.formatSize(info0.quota));
		fragment.quotaText.setText(text);

		// A zero quota skips the bar, since percent has no meaning then. Nonzero use under 1% is
		// shown as 1 so it stays visible: 0.5 becomes 1, while exactly 0 stays 0; larger values
		// are truncated, so 42.9 shows 42.
		if (info0.quota != 0) {
			if (percent < 1.0f) {
				fragment.quotaPercent = percent != 0 ? 1 : 0;
			} else
				fragment.quotaPercent = (int) percent;

			fragment.quotaProgressBar.setProgress(fragment.quotaPercent);
		}
	}

	@Override
	public void onError(Exception e, String message) {

	}

}
