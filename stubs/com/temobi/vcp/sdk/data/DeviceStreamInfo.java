/*
 * Stand-in for the Temobi camera SDK: the streams a channel offers, 1 for offered.
 */
package com.temobi.vcp.sdk.data;

import java.io.Serializable;

public class DeviceStreamInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int nStreamMain;
	public int nSubStream1;
	public int nSubStream2;
	public int nSubStream3;
}
