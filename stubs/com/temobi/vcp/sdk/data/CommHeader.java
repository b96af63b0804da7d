/*
 * Stand-in for the Temobi camera SDK: the header of a request to the video platform.
 */
package com.temobi.vcp.sdk.data;

public class CommHeader {

	public CommHeader(int nCommand) {
	}
}
