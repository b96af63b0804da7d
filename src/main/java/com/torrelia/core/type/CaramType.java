/*
 * Camera locations with numeric codes; format maps a code back, and any unlisted code, such as 7,
 * yields PublicArea.
 */
package com.torrelia.core.type;

/**
 * 摄像头所在场所，ecode 为服务器 playVideoApp 的 type
 */
public enum CaramType {
	ClassRoom(1), PlayGround(2), DiningRoom(3), BedRoom(4), PublicArea(5);

	public final int ecode;

	CaramType(int ecode) {
		this.ecode = ecode;
	}

	public static CaramType format(int ecode) {
		for (CaramType type : values()) {
			if (type.ecode == ecode) {
				return type;
			}
		}
		return PublicArea;
	}
}
