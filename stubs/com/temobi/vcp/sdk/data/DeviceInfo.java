/*
 * Stand-in for the Temobi camera SDK: a camera device (recorder) and its channels.
 */
package com.temobi.vcp.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sDeviceID;
	public String p2pID;
	public List<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
}
