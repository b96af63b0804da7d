/*
 * Four stream qualities with codes 0 to 3, each carrying the Chinese label shown to users.
 */
package com.torrelia.core.type;

/**
 * 视频清晰度，ecode 为码流类型
 */
public enum VideoQualityType {
	HD(0x00, "高清"), SD(0x01, "标清"), FD(0x02, "流畅"), ND(0x03, "极速");

	public final int ecode;
	public final String ename;

	VideoQualityType(int ecode, String ename) {
		this.ecode = ecode;
		this.ename = ename;
	}
}
