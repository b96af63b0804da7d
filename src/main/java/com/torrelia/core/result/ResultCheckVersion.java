/*
 * Adds one VersionInfo to the common reply fields inherited from Result.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.VersionInfo;

/**
 * 版本检测结果，有新版本时 info 不为空
 */
public class ResultCheckVersion extends Result {
	private static final long serialVersionUID = 1L;
	public VersionInfo info;
}
