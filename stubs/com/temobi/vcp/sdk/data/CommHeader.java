/*
 * Stand-in for the Temobi camera SDK: the header of a request to the video platform.
 */
package com.temobi.vcp.sdk.data;

public class CommHeader {
	/** The request's command code. */
	public int nCommand;

	public CommHeader(int nCommand) {
		this.nCommand = nCommand;
	}
}
