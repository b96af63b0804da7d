/*
 * Stand-in for the Temobi camera SDK: a request and, once answered, its reply data.
 */
package com.temobi.vcp.sdk.data;

import java.util.List;

public class CommInfo {
	/** The request's device ids. */
	public List<String> deviceIds;
	/** The reply: for a device-info request the List of DeviceInfo. */
	public Object pData;

	public CommInfo(CommHeader header, List<String> deviceIds) {
		this.deviceIds = deviceIds;
	}
}
