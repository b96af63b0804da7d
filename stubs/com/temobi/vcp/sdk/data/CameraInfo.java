/*
 * Stand-in for the Temobi camera SDK: one channel (camera) of a device.
 */
package com.temobi.vcp.sdk.data;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int cameraId;
	public DeviceStreamInfo devicStreamInfo = new DeviceStreamInfo();
}
