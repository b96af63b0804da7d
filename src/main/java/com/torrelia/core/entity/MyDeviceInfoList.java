/*
 * Wraps a list of DeviceInfo in a Serializable object so the list can be put into an Intent. The
 * list is stored as given, not copied.
 */
package com.torrelia.core.entity;

import com.temobi.vcp.sdk.data.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 设备信息列表，用于在 Intent 中传递
 */
public class MyDeviceInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<DeviceInfo> deviceInfoList;

	public MyDeviceInfoList(List<DeviceInfo> deviceInfoList) {
		this.deviceInfoList = deviceInfoList;
	}
}
