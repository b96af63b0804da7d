/*
 * Fills the two hooks of BaseAndroidService: the launcher icon resource and the apk file name
 * "youxint_teacher.apk".
 */
package com.torrelia.indergarten.teacher.service;

import com.torrelia.core.service.BaseAndroidService;
import com.torrelia.hyphotoview.R;

public class UpgradeService extends BaseAndroidService {

	@Override
	protected int getIc_launcher() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected String getdownloadApkName() {
		return "youxint_teacher.apk";
	}

}
